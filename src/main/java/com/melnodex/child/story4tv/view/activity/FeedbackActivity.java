/*
 * Collects feedback text and a contact value, checks them and posts them to the server. A tap on
 * the submit button runs postFeedback, which checks the network, then the content, then the
 * contact, and stops with a toast at the first failure. Only when all checks pass does
 * doPostFeedback send the request, and on success a toast is followed by closing the screen.
 */
package com.melnodex.child.story4tv.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.SysUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.core.utils.StringUtil;

import org.json.JSONObject;

public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {

    private EditText mContentEtv = null;
    private EditText mContractEtv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        mContentEtv = (EditText) findViewById(R.id.et_fb_content);
        mContractEtv = (EditText) findViewById(R.id.et_fb_contact);

        // The keyboard is shown for the content field at start so the user can type at once;
        // onDestroy hides it again.
        SysUtils.showSoftInputFromWindow(this, mContentEtv);
        mContentEtv.requestFocus();

        findViewById(R.id.tv_btn_submit).setOnClickListener(this);
        TextView contact = (TextView) findViewById(R.id.contact_qq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysUtils.hideSoftInputFromWindow(this, mContractEtv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_submit:
                postFeedback();
                break;
        }
    }

    /**
     * Returns an empty string for a null view and otherwise the field text trimmed, so input made
     * only of spaces becomes empty and fails the checks below.
     */
    private String getInputValue(EditText view) {
        if (view == null) {
            return "";
        } else {
            String value = view.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
            }
            return value;
        }
    }

    private void postFeedback() {
        if (!NetworkStateUtil.isNetworkAvaliable()) {
            ToastUtils.showToast("当前网络不可用，请稍后重试。");
            return;
        }
        String content = getInputValue(mContentEtv);
        if (StringUtil.isNullOrEmpty(content)) {
            ToastUtils.showToast("请输入反馈内容");
            return;
        }

        String contact = getInputValue(mContractEtv);
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast("请输入联系方式");
            // Makes the contact field focusable before asking for focus, so the cursor moves there
            // for the user to fill it in.
            mContractEtv.setFocusable(true);
            mContractEtv.setFocusableInTouchMode(true);
            mContractEtv.requestFocus();
            return;
        }

        // A contact shorter than five characters is rejected: "1234" fails and "12345" passes.
        if (contact.length() < 5) {
            ToastUtils.showToast("请输入正确的联系方式");
            mContractEtv.setFocusable(true);
            mContractEtv.setFocusableInTouchMode(true);
            mContractEtv.requestFocus();
            return;
        }

        doPostFeedback();
    }

    private void doPostFeedback() {
        String cont = mContractEtv.getText().toString();
        // Builds the request URL from the text currently in the fields, with the content first and
        // the contact second.
        DuoUrl url = UrlManager.getFeedBackUrl(mContentEtv.getText().toString(), cont);
        RequestPovider.byEncrypJson().asyncPost(url, null, false
                , new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject response) {
                        ToastUtils.showToast("反馈成功");
                        SysUtils.hideSoftInputFromWindow(FeedbackActivity.this, mContractEtv);
                        finish();
                    }
                }, error -> {
                    ToastUtils.showToast("反馈失败，请稍后重试");
                }, true);
    }
}
