/*
 * Handles the back key through a fixed chain of handlers and, when none of them consumes it, asks
 * the user to confirm leaving the app. The shared DuoTvDialog instance shows that prompt and also
 * tells callers whether a popup is open.
 */
package com.melnodex.child.story4tv.view.controller;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.network.cache.FileCache;
import com.melnodex.child.story4tv.service.DuoService;
import com.melnodex.child.story4tv.view.utils.NavigationUtils;
import com.melnodex.child.story4tv.view.widget.DuoTvDialog;
import com.melnodex.ui.utils.StateListDrawableFactory;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;

public class MainController {
  private FragmentActivity mActivity;
  private DuoTvDialog mDialog;
  private KeyListener mKeyListener;

  public MainController(FragmentActivity activity, Bundle savedInstanceState) {
    mActivity = activity;
    mDialog = DuoTvDialog.Ins;
    initView();
  }

  /**
   * Only one listener is held at a time, so a new call replaces the previous one.
   */
  public void setKeyBackListener(KeyListener listener) {
    this.mKeyListener = listener;
  }

  public void removeKeyBackListener() {
    this.mKeyListener = null;
  }

  /**
   * Order matters: an open dialog is closed first, then the registered KeyListener is asked, then
   * NavigationUtils tries to go back a page. The exit prompt appears only when all three return
   * false.
   */
  final public void keyBackEvent() throws Exception {
    if (mDialog.closeDlg()) {
      return;
    }

    if (mKeyListener != null && mKeyListener.onKeyBack()) {
      return;
    }

    if (NavigationUtils.pageBack()) {
      return;
    }
    mDialog.showDlg(mActivity, "提示", "确定要退出吗？", new DuoDlgBtnConfig("确定", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Releases the file cache and the service connection before the activity is finished.
        appExit();
        mActivity.finish();
      }
    }, StateListDrawableFactory.getStateListDrawable(mActivity, "bg_btn_ok")), new DuoDlgBtnConfig("取消", null, StateListDrawableFactory.getStateListDrawable(mActivity, "bg_btn_cancel")));
  }

  private void initView() {

  }

  public static void appExit() {
    FileCache.getIns().onDestroy();
    DuoService.disconnect();
  }

  public final boolean hasPopupWnd() {
    return mDialog.isShowing();
  }

  public interface KeyListener {
    boolean onKeyBack();
  }
}
