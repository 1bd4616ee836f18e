/*
 * Singleton common dialog built on dialog_common, used for prompts such as the upgrade offer.
 * showDlg creates a fresh Dialog, finds its button panel and content view, sets the text and
 * buttons, and shows it. It then focuses the first button after 300 ms. Every button closes the
 * dialog before running its listener, and buttons share the panel width equally.
 */
package com.melnodex.child.story4tv.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.utils.DensityUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;

public enum DuoTvDialog {
    Ins;

    protected Dialog _dlg;
    private TextView _titleTv;
    private TextView _contentTv;

    private LinearLayout _btnPanel;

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
     * Reuses existing children in order, appends buttons for extra configs and hides leftover
     * children with GONE; _btnPanel must already be set by showDlg.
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
    }

    private void configBtn(Button btn, final DuoDlgBtnConfig cf) {
        if (btn == null || cf == null)
            return;
        btn.setVisibility(View.VISIBLE);
        btn.setText(cf.Title);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing first means a listener that opens another dialog through this singleton
                // does not have the new one dismissed afterwards.
                closeDlg();
                if (cf.Listener != null)
                    cf.Listener.onClick(v);
            }
        });
        btn.setFocusable(true);
    }

    private void addNewBtn(DuoDlgBtnConfig cf) {
        if (cf == null)
            return;
        // Width 0 with weight 1 splits the panel width evenly among buttons; the height fills the
        // panel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        Button btn = new Button(_dlg.getContext());
        btn.setLayoutParams(params);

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
        if (_contentTv != null) {
            _contentTv.setText(content);
            // Content over 30 characters switches to the smaller font_34. That dimension is in
            // pixels while setTextSize takes sp, hence px2sp; shorter text keeps the layout's
            // size.
            if (!TextUtils.isEmpty(content) && content.length() > 30) {
                Resources res = App.getContext().getResources();
                float textSize = res.getDimension(R.dimen.font_34);
                _contentTv.setTextSize(DensityUtils.px2sp(App.getContext(), textSize));
            }
        }

    }

    public void showDlg(Context cx, String title, String content, DuoDlgBtnConfig... btns) {
        _dlg = new Dialog(cx, R.style.duo_dialog);
        _dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        _dlg.setContentView(R.layout.dialog_common);

        _btnPanel = _dlg.findViewById(R.id.dialog_btn_panel);
        _contentTv = _dlg.findViewById(R.id.dialog_content);

        setTitle(title);
        setContent(content);
        setBtn(btns);
        _dlg.show();
        // Focus goes to the first button 300 ms after the dialog is shown, not right away.
        _btnPanel.postDelayed(() -> {
            if (_btnPanel.getChildCount() > 0) {
                _btnPanel.getChildAt(0).requestFocus();
            }
        }, 300);
    }

    private float mTextSize = -1;

    /**
     * Resolved once from font_40 in pixels and cached; falls back to 48 if the lookup throws, and
     * -1 marks it as unresolved.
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
