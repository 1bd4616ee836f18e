/*
 * Base class for the app's fragments. It supplies an activity even while the fragment is detached,
 * and it shows or hides the soft keyboard for a view through messages on a handler. A show request
 * is retried until the input method accepts it or the time budget runs out, and then focus moves
 * to the view.
 */
package com.melnodex.child.story4tv.view.frg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story4tv.view.activity.MainActivity;

public class BaseFragment extends Fragment {
  protected Bundle mBundle = new Bundle();
  public String mSource;
  public String mCategory = "";
  protected InputMethodManager mInputMan;
  public static final int SOFT_INPUT_SHOW = 0;
  public static final int SOFT_INPUT_HIDDEN = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mInputMan = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
  }


  /**
   * When getActivity() returns null because the fragment is detached, MainActivity.Instance is
   * returned instead.
   */
  public Activity getAct() {
    Activity act = getActivity();
    if (act == null){
      act =  MainActivity.Instance;
    }
    return act;
  }

  // //////////////////////////// keyboard mgmt///////////
  private static final int IDLE = 50;
  private static final int LIMIT_TIME = 3000;
  /**
   * totalTime and isFinish are shared between this handler and sendInputMethodMessage, which
   * resets both for every show request.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      View view = (View) msg.obj;
      if (msg.what == SOFT_INPUT_SHOW) {
        // retry every IDLE ms until the keyboard shows or LIMIT_TIME is reached
        if (!mInputMan.showSoftInput(view, 0)
            && totalTime < LIMIT_TIME) {
          // With IDLE at 50 and LIMIT_TIME at 3000, a show request is retried at most 60 times,
          // when totalTime is 0 through 2950, which is about three seconds.
          totalTime += IDLE;
          // A copy is needed because the looper recycles the original message once handleMessage
          // returns; the copy keeps the same what and obj.
          Message newMsg = Message.obtain(msg);
          mHandler.sendMessageDelayed(newMsg, IDLE);
        } else {
          // isFinish is set back to false by each new show request, so each completed show
          // request resets totalTime and moves focus once.
          if (!isFinish) {
            totalTime = 0;
            view.requestFocus();
            isFinish = true;
          }
        }
      } else if (msg.what == SOFT_INPUT_HIDDEN) {
        mInputMan.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  };

  private int totalTime = 0;
  private boolean isFinish = false;

  /**
   * Only show requests reset the retry budget and the finish flag, so a hide request leaves the
   * counters of a pending show untouched.
   */
  protected void sendInputMethodMessage(int what, View view) {
    if (what == SOFT_INPUT_SHOW) {
      totalTime = 0;
      isFinish = false;
    }
    Message msg =mHandler.obtainMessage(what);
    msg.obj = view;
    mHandler.sendMessage(msg);
  }

  /**
   * Returns false so the key is not consumed; subclasses override it to handle keys themselves.
   */
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
    return false;
  }
}
