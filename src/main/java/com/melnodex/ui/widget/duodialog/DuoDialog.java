/*
 * An in-layout dialog that shows and hides itself by switching its own visibility instead of
 * opening a window. The constructor inflates a template with a title, content text, a centered
 * content panel and a row of buttons, then applies any XML attributes through the same setters
 * callers use later. The fixed OK and Cancel buttons route through onClick to the listeners stored
 * by setOnOKClickListener and setOnCancelClickListener. setBtn can instead rewire the panel's
 * buttons from DuoDlgBtnConfig entries. Every button hides the dialog before it calls its
 * listener.
 */
package com.melnodex.ui.widget.duodialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.lib.R;

public class DuoDialog extends RelativeLayout implements View.OnClickListener
{
    private Button _okBtn;
    private Button _cancelBtn;
    private TextView _titleTv;
    private TextView _contentTv;

    /**
     * Bit flags for setBtnType, so 3 (OK_TYPE | CANCEL_TYPE) keeps both buttons.
     */
    public static final int OK_TYPE = 0x01;
    public static final int CANCEL_TYPE = 0x02;

    private View.OnClickListener _onOKListener;
    private View.OnClickListener _onCancelListener;

    private LinearLayout _btnPanel;
    private RelativeLayout _contentLayout;

    /**
     * initView must run after the inflate, because until then findViewById finds none of the
     * template's children and every cached field would be null.
     */
    public DuoDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.dialog_temple, this, true);
        initView();

        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DuoDialog);
            String title = ta.getString(R.styleable.DuoDialog_ddlg_title);
            String content = ta.getString(R.styleable.DuoDialog_ddlg_content);
            // -1 is the "attribute not set" marker: setPanelSize keeps its default size for
            // negative values, and setBtnType ignores -1.
            float cHeight = ta.getDimension(R.styleable.DuoDialog_ddlg_cheight, -1);
            float cWidth = ta.getDimension(R.styleable.DuoDialog_ddlg_cwidth, -1);

            int buttons = ta.getInt(R.styleable.DuoDialog_ddlg_buttons, -1);
            ta.recycle();

            setTitle(title);
            setContent(content);
            setBtnType(buttons);
            setPanelSize(cHeight, cWidth);
        }
    }


    /**
     * With null attrs the attribute block is skipped, so the title, content, buttons and panel
     * size stay as the template defines them.
     */
    public DuoDialog(Context context)
    {
        this(context, null);
    }

    /**
     * INVISIBLE also counts as not visible here, though hide itself uses GONE so the hidden dialog
     * takes no layout space.
     */
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        setVisibility(View.GONE);
    }

    /**
     * A negative value keeps the default for that side: MATCH_PARENT width and WRAP_CONTENT
     * height. Other values are pixels truncated to int, so 230.7f becomes 230. The panel is always
     * re-centered in this view.
     */
    public void setPanelSize(float cHeight, float cWidth)
    {
        if (_contentLayout == null)
            return;

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        if (cHeight >= 0)
            height = (int) cHeight;
        if (cWidth >= 0)
            width = (int) cWidth;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        // RelativeLayout treats -1 as TRUE for boolean rules such as CENTER_IN_PARENT.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        _contentLayout.setLayoutParams(params);
    }

    public void setBtn(DuoDlgBtnConfig... configs)
    {
        // A null array falls back to showing only the OK button. setBtnType hides Cancel but never
        // re-shows OK if an earlier call hid it.
        if (configs == null)
        {
            setBtnType(OK_TYPE);
            return;
        }

        // buttons and separator lines alternate in the panel
        int nc = _btnPanel.getChildCount() / 2;
        int i = 0;
        // Worked example: a panel with 4 children gives nc = 2. With 3 configs, children 0 and 2
        // are reconfigured and the third config is appended as a new button and separator, leaving
        // i = 3.
        for (i = 0; i < configs.length; ++i)
        {
            if (i < nc)
            {
                Button btn = (Button) _btnPanel.getChildAt(i * 2);
                configBtn(btn, configs[i]);
            }
            else
                addNewBtn(configs[i]);
        }

        // Hiding starts at child i * 2, so with 1 config and 4 children, children 2 and 3 go GONE.
        // The separator at child 1 stays visible.
        for (int j = i * 2; j < _btnPanel.getChildCount(); ++j)
        {
            View v = _btnPanel.getChildAt(j);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The new listener replaces the one set in initView, so a reused OK or Cancel button no longer
     * reaches onClick or the OK/Cancel listeners. It also becomes VISIBLE even if setBtnType hid
     * it.
     */
    private void configBtn(Button btn, final DuoDlgBtnConfig config)
    {
        if (btn == null || config == null)
            return;

        btn.setVisibility(View.VISIBLE);
        btn.setText(config.Title);
        btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is hidden before the callback runs, so a listener that calls show
                // again leaves the dialog visible.
                DuoDialog.this.hide();
                if (config.Listener != null)
                {
                    config.Listener.onClick(v);
                }
            }
        });
    }

    private void addNewBtn(DuoDlgBtnConfig config)
    {
        if (config == null)
            return;
        // Zero width with weight 1 makes every appended button share the panel width equally with
        // the other weighted children.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        Button btn = new Button(getContext());
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.btn_bg_selector);
        btn.setSingleLine();
        btn.setTextColor(Color.BLACK);
        btn.setTextSize(15);
        _btnPanel.addView(btn);
        configBtn(btn, config);

        // The 1px separator is added after each new button to keep the button/separator
        // alternation that setBtn's index arithmetic depends on.
        View line = new View(getContext());
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        line.setBackgroundColor(Color.argb(255, 221, 221, 221));
        line.setLayoutParams(lParam);
        _btnPanel.addView(line);
    }

    /**
     * Only hides: a cleared bit sets that button GONE, and a set bit leaves it as it is. For
     * example, 1 hides Cancel and 0 hides both.
     */
    public void setBtnType(int buttons)
    {
        if (buttons == -1)
            return;
        if ((buttons & OK_TYPE) == 0)
            _okBtn.setVisibility(View.GONE);
        if ((buttons & CANCEL_TYPE) == 0)
            _cancelBtn.setVisibility(View.GONE);

    }

    public void setTitle(String title)
    {
        if (_titleTv != null)
            _titleTv.setText(title);
    }

    public void setContent(String content)
    {
        if (_contentTv != null)
            _contentTv.setText(content);
    }

    public void setOnOKClickListener(View.OnClickListener ok)
    {
        _onOKListener = ok;
    }

    public void setOnCancelClickListener(View.OnClickListener cancel)
    {
        _onCancelListener = cancel;
    }

    /**
     * Each lookup may return null if the template lacks that id. The setters check for this, but
     * setBtn and setBtnType use _btnPanel, _okBtn and _cancelBtn without a check.
     */
    private void initView()
    {
        _okBtn = (Button) findViewById(R.id.dialog_btn_sure);
        if (_okBtn != null)
            _okBtn.setOnClickListener(this);

        _cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
        if (_cancelBtn != null)
            _cancelBtn.setOnClickListener(this);

        _btnPanel = (LinearLayout) findViewById(R.id.dialog_btn_panel);
        _titleTv = (TextView) findViewById(R.id.dialog_title);
        _contentTv = (TextView) findViewById(R.id.dialog_content);

        _contentLayout = (RelativeLayout) findViewById(R.id.dialog_content_panel);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.dialog_btn_sure)
        {
            // As with the configured buttons, the dialog is hidden first and the listener is
            // called afterwards.
            this.hide();
            if (_onOKListener != null)
                _onOKListener.onClick(v);
        }
        else if (id == R.id.dialog_btn_cancel)
        {
            this.hide();
            if (_onCancelListener != null)
                _onCancelListener.onClick(v);
        }
    }
}
