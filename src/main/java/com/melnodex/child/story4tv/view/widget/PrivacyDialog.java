/*
 * A modal privacy consent dialog that shows a description in which up to two bracketed titles open
 * a web page in WebViewActivity. Agreeing stores a true preference flag, dismisses the dialog and
 * then notifies the listener. Disagreeing or pressing back calls MainController.appExit and
 * finishes the host activity. Create it through showDialog, which sets mAct and the listener
 * before show() runs onCreate, because initView and initEvent read mAct.
 */
package com.melnodex.child.story4tv.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.activity.WebViewActivity;
import com.melnodex.child.story4tv.view.controller.MainController;
import com.melnodex.ui.utils.StateListDrawableFactory;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private Activity mAct;
    private  OnUserPrivacyListener  mListener;

    /**
     * Returns silently for a null activity, so no dialog appears and the listener never fires.
     */
    public static void showDialog(Activity act, OnUserPrivacyListener listener){
        if (act == null) {
            return;
        }
        PrivacyDialog dlg = new PrivacyDialog(act);
        dlg.mListener = listener;
        dlg.mAct = act;
        dlg.show();
    }


    public PrivacyDialog(Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popupwindow_privacy);
        // With cancel and outside touch both off, only the buttons or the back key close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }


    private void initView() {
        TextView textView = (TextView) findViewById(R.id.tv_content);
        String text = getContext().getResources().getString(R.string.privacy_dialog_des);
        SpannableString spStr = new SpannableString(text);
        // first 《...》 links to the privacy policy, the second to the user agreement
        int idx1 = text.indexOf("《");
        // The span runs from the opening bracket to one past the closing one, so both brackets
        // belong to the link, e.g. 《 at 5 and 》 at 10 give the span 5 to 11.
        int idx2 = text.indexOf("》");
        if (idx1 >= 0 && idx2 >= 0) {
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    jumpWeb("隐私政策", UrlManager.getPrivateUrl());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link color comes from the activity's resources, set after super applies
                    // the default link style.
                    ds.setColor(mAct.getResources().getColor(R.color.blue_permission));
                }
            }, idx1, idx2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the spans respond to clicks.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The second pair is searched after the first closing bracket; if none was found idx2 is
        // -1 and Math.max makes the search start at 0.
        idx1 = text.indexOf("《", Math.max(idx2+1, 0));
        idx2 = text.indexOf("》", Math.max(idx2+1, 0));

        if (idx1 >= 0 && idx2 >= 0) {
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    jumpWeb("用户协议", "http://www.privacy-host.example/baby/private_policy/erge_user_protocol.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mAct.getResources().getColor(R.color.blue_permission));
                }
            }, idx1, idx2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spStr);
    }

    private void jumpWeb(String title, String url) {
        WebViewActivity.start(mAct, title, url, false);
    }

    private void initEvent() {
        Button agree = (Button) findViewById(R.id.bt_agree);
        agree.setOnClickListener(this);
        agree.setBackground(StateListDrawableFactory.getStateListDrawable(mAct, "bg_btn_settings"));
        // Focus moves to the agree button 300 ms after setup, making it the default d-pad choice.
        agree.postDelayed(() -> agree.requestFocus(), 300);

        Button disagree = (Button) findViewById(R.id.bt_disagree);
        disagree.setOnClickListener(this);
        disagree.setBackground(StateListDrawableFactory.getStateListDrawable(mAct, "bg_btn_settings"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                // The flag is written before dismissing and before the callback runs.
                AppSPUtils.savePrefBoolean("key_pricavy",true);

                dismiss();
                if(null != mListener){
                    mListener.onUserAgree();
                }
                break;
            case R.id.bt_disagree:
                doExit();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is caught here on key down, before the dialog's own key handling, and consumed so
        // it ends in doExit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            doExit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void doExit() {
        MainController.appExit();
        this.mAct.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                doExit();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            // If the exit path throws, the key falls back to the dialog's default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    public interface OnUserPrivacyListener {
        public void onUserAgree();
    }
}
