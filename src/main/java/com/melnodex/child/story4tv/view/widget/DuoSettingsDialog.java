/*
 * Singleton settings dialog built on the dialog_settings layout. showDlg creates a new Dialog each
 * time, finds its button panel, scroll area and content view, and fills in text and buttons.
 * setBtn reconfigures existing buttons, appends new ones and hides any spare. Ordinary buttons
 * close the dialog and run their listener. Buttons flagged for multi-click keep the dialog open
 * and fire a separate listener after five quick clicks. The click count and time live in the enum
 * instance, so every multi-click button shares them.
 */
package com.melnodex.child.story4tv.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;

public enum DuoSettingsDialog {
    Ins;

    protected Dialog _dlg;
    private TextView _titleTv;
    private TextView _contentTv;

    private ScrollView mScrollView;

    private LinearLayout _btnPanel;
    /**
     * Multi-click state: the number of quick clicks so far and the time of the last one.
     */
    private int mClickTimes = 0;
    private long mLastTime = 0;

    public boolean closeDlg() {
        if (_dlg != null && _dlg.isShowing()) {
            _dlg.dismiss();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return _dlg != null && _dlg.isShowing();
    }

    /**
     * Needs _btnPanel and _dlg from showDlg. Example: three children and two configs reconfigures
     * two buttons and hides the third with GONE; five configs would append two more.
     */
    public void setBtn(DuoDlgBtnConfig... ff) {
        Button btn;
        int i;
        int len = _btnPanel.getChildCount();
        for (i = 0; i < ff.length; i++) {
            if (i < len) {
                btn = (Button) _btnPanel.getChildAt(i);
                configBtn(btn, ff[i]);
            } else {
                addNewBtn(ff[i]);
            }
        }
        while (i < _btnPanel.getChildCount()) {
            _btnPanel.getChildAt(i).setVisibility(View.GONE);
            i++;
        }
        // With at least one button the scroll area is set to four times about_scroll_bt_height;
        // with none it keeps its layout height.
        if (ff.length > 0 && mScrollView != null) {// 有按钮时调整滚动区域高度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            Resources res = App.getContext().getResources();
            params.height = (int) (res.getDimension(R.dimen.about_scroll_bt_height) * 4f);
            mScrollView.setLayoutParams(params);
        }
    }

    private void configBtn(Button btn, final DuoDlgBtnConfig cf) {
        if (btn == null || cf == null)
            return;
        btn.setVisibility(View.VISIBLE);
        btn.setText(cf.Title);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with gaps under one second: click 1 runs Listener, clicks 2 to 4 do
                // nothing, and click 5 runs mMultiListener and resets the count. A gap of one
                // second or more restarts at click 1 and runs Listener again.
                if (cf.isTestMultiClick) {
                    if (mClickTimes == 0) {
                        mClickTimes = 1;
                        mLastTime = System.currentTimeMillis();
                        if (cf.Listener != null)
                            cf.Listener.onClick(v);
                    } else {
                        long curTime = System.currentTimeMillis();
                        if (curTime - mLastTime < 1000) {
                            mClickTimes++;
                            mLastTime = curTime;
                            if (mClickTimes == 5) {
                                if (cf.mMultiListener != null) {
                                    cf.mMultiListener.onMultiClick();
                                }
                                mClickTimes = 0;
                            }
                        } else {
                            mClickTimes = 1;
                            mLastTime = curTime;
                            if (cf.Listener != null)
                                cf.Listener.onClick(v);
                        }
                    }
                } else {
                    // Ordinary buttons close the dialog before running their listener.
                    closeDlg();
                    if (cf.Listener != null)
                        cf.Listener.onClick(v);
                }
            }
        });
        btn.setFocusable(true);
    }

    private void addNewBtn(DuoDlgBtnConfig cf) {
        if (cf == null)
            return;
        // Buttons take the full width with weight 1 and a 10-pixel margin on the sides and bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        params.setMargins(10, 0, 10, 10);
        Button btn = new Button(_dlg.getContext());
        btn.setLayoutParams(params);

        // Background priority: the resource id when positive, then the drawable, then the default
        // selector.
        if (cf.mBackgroundRid > 0) {
            btn.setBackgroundResource(cf.mBackgroundRid);
        } else if (cf.mBackground != null) {
            btn.setBackgroundDrawable(cf.mBackground);
        } else {
            btn.setBackgroundResource(R.drawable.tvdlg_btn_selector);
        }
        btn.setSingleLine();
        btn.setTextColor(0xffffffff);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        _btnPanel.addView(btn);
        configBtn(btn, cf);
    }

    protected void initView() {

    }

    public void setTitle(String title) {
        if (_titleTv != null)
            _titleTv.setText(title);
    }

    protected void setContent(String content) {
        if (_contentTv != null)
            _contentTv.setText(content);
    }

    public void showDlg(Context cx, String title, String content, DuoDlgBtnConfig... btns) {
        _dlg = new Dialog(cx, R.style.duo_dialog);
        _dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        _dlg.setContentView(R.layout.dialog_settings);

        _btnPanel = _dlg.findViewById(R.id.dialog_btn_panel);
        mScrollView = _dlg.findViewById(R.id.v_scroll);
        _contentTv = _dlg.findViewById(R.id.dialog_content);

        setTitle(title);
        setContent(content);
        setBtn(btns);
        _dlg.show();
        // Focus on the first button is posted so it runs after the shown dialog's views are laid
        // out.
        _btnPanel.post(() -> {
            if (_btnPanel.getChildCount() > 0) {
                _btnPanel.getChildAt(0).requestFocus();
            }
        });
    }

    /**
     * -1 marks the size as not yet resolved.
     */
    private float mTextSize = -1;

    /**
     * Resolved once from font_40 in pixels and cached; falls back to 48 if the lookup throws.
     */
    private float getTextSize() {
        if (mTextSize < 0) {
            try {
                Resources res = App.getContext().getResources();
                mTextSize = res.getDimension(R.dimen.font_40);
            } catch (Exception e) {
                mTextSize = 48;
            }
        }
        return mTextSize;
    }

}
