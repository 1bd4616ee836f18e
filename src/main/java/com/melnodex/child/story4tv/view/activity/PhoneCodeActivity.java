/*
 * A phone-number login screen driven by an on-screen keypad of clickable views. Keypad digits go
 * into the phone field until the server confirms a code was sent, and then into the code field.
 * Asking for a code posts to the verify-code URL and starts a 60-second countdown on the get-code
 * view; on success the code field replaces the phone field, and on failure the countdown is reset.
 * When the code field holds exactly 5 characters, it calls UserMgr's code login, and its callback
 * finishes the activity. mRemainSeconds is shared by the handler, onGetCode and reset, and it
 * gates resending.
 */
package com.melnodex.child.story4tv.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Seconds left before another code may be requested; startTimer sets it to 60, and reset sets
     * it to 0.
     */
    private int mRemainSeconds = 0;
    /**
     * Recomputed on every phone-field change; onGetCode refuses to send a code while it is false.
     */
    private boolean mIsPhoneValid;
    /**
     * Latest phone-field text, sent together with the code to the login call.
     */
    private String mPhone;
    /**
     * Chooses which field the keypad, clear and delete keys act on; it becomes true only on a
     * retCode 200 reply.
     */
    private boolean mIsInputCode = false;
    //获取验证码控件
    private TextView mVGetCode;
    private EditText mEtPhone, mEtCode;
    //验证码重试倒计时Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mRemainSeconds--;
            if (mRemainSeconds > 0) {
                mVGetCode.setText(String.format(getString(R.string.code_login_retry), mRemainSeconds));
                mHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                mVGetCode.setText(getString(R.string.code_login_hint_code));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code);
        initView();
        initGitv();
    }

    /**
     * Shows the main_gitv view only when CheckUtils.canUseErgePay() is false; INVISIBLE keeps its
     * place in the layout.
     */
    private void initGitv() {
        View ibGitv = findViewById(R.id.main_gitv);
        if (CheckUtils.canUseErgePay()) {
            ibGitv.setVisibility(View.INVISIBLE);
        } else {
            ibGitv.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mEtPhone = findViewById(R.id.et_phone);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for keypad setText calls as well, so validity is always current for
                // onGetCode.
                mPhone = s.toString();
                doAfterTextChanged();
            }
        });
        mEtCode = findViewById(R.id.et_code);
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sCode = s.toString();
                // The keypad caps the code at 5 characters, so reaching 5 starts the login.
                // Deleting a digit and typing one again calls it once more.
                if (!TextUtils.isEmpty(sCode) && sCode.length() == 5) {
                    UserMgr.getIns().loginCode(mPhone, sCode, new IAction<DuoUser>() {
                        @Override
                        public DuoUser work(DuoUser data, Object param) {
                            finish();
                            return null;
                        }
                    });
                }
            }
        });
        mVGetCode = findViewById(R.id.tv_get_code);
        // Gives the digit 1 key initial focus, so key navigation starts on the keypad.
        View firView = findViewById(R.id.tv_1);
        firView.setFocusable(true);
        firView.setFocusableInTouchMode(true);
        firView.requestFocus();
        initNumView();
    }

    /**
     * Every keypad key, the get-code view included, routes to onClick.
     */
    private void initNumView() {
        findViewById(R.id.tv_1).setOnClickListener(this);
        findViewById(R.id.tv_2).setOnClickListener(this);
        findViewById(R.id.tv_3).setOnClickListener(this);
        findViewById(R.id.tv_4).setOnClickListener(this);
        findViewById(R.id.tv_5).setOnClickListener(this);
        findViewById(R.id.tv_6).setOnClickListener(this);
        findViewById(R.id.tv_7).setOnClickListener(this);
        findViewById(R.id.tv_8).setOnClickListener(this);
        findViewById(R.id.tv_9).setOnClickListener(this);
        findViewById(R.id.tv_0).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
    }

    private void doAfterTextChanged() { //检查手机号格式
        // Checks only emptiness and a length of exactly 11; the content is not examined.
        mIsPhoneValid = !TextUtils.isEmpty(mPhone) && (mPhone.length() == 11);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed in the switch are ignored.
        int id = view.getId();
        switch (id) {
            case R.id.tv_1:
                onNumbViewClick(1);
                break;
            case R.id.tv_2:
                onNumbViewClick(2);
                break;
            case R.id.tv_3:
                onNumbViewClick(3);
                break;
            case R.id.tv_4:
                onNumbViewClick(4);
                break;
            case R.id.tv_5:
                onNumbViewClick(5);
                break;
            case R.id.tv_6:
                onNumbViewClick(6);
                break;
            case R.id.tv_7:
                onNumbViewClick(7);
                break;
            case R.id.tv_8:
                onNumbViewClick(8);
                break;
            case R.id.tv_9:
                onNumbViewClick(9);
                break;
            case R.id.tv_0:
                onNumbViewClick(0);
                break;
            case R.id.tv_clear:
                onClickClear();
                break;
            case R.id.tv_get_code:
                onGetCode();
                break;
            case R.id.tv_del:
                onDelClick();
                break;
        }
    }

    //输入验证码时清除验证码，否则清除手机号
    private void onClickClear() {
        if (mIsInputCode) {
            mEtCode.setText("");
        } else {
            mEtPhone.setText("");
        }
    }

    /**
     * A valid phone during a running countdown is silently ignored, so repeated presses send no
     * second request.
     */
    private void onGetCode() {
        if (!mIsPhoneValid) {
            ToastUtils.showToast(getString(R.string.tip_error_phone));
            return;
        }
        if (mRemainSeconds <= 0) {
            doSendCode();
        }
    }

    private void doSendCode() {
        DuoUrl url = UrlManager.getVerifyCode(mPhone);
        // The timer starts in onRemoteStart, before any reply, so the key stays locked while the
        // request is in flight. Only a retCode of 200 counts as success; a missing retCode reads
        // as 0.
        RequestPovider.byEncrypJson().asyncPost(url, null, false, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
                startTimer();
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                if (JsonUtils.getInt(result, "retCode", 0) == 200) {
                    ToastUtils.showToast(getString(R.string.code_login_send_suc));
                    mEtPhone.setVisibility(View.INVISIBLE);
                    mEtCode.setVisibility(View.VISIBLE);
                    mIsInputCode = true;
                } else {
                    // If the msg lookup throws, msg stays null and the toast still shows.
                    String msg = null;
                    try {
                        msg = JsonUtils.getString(result, "msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast("发送验证码失败:" + msg);
                    // Stopping the countdown lets the user ask again at once.
                    reset();
                }
            }


        }, error -> {
            // Uses the error's description when one is present, and otherwise a fixed retry
            // message.
            String msg = error != null && !TextUtils.isEmpty(error.errorDescribe) ? error.errorDescribe : "发送验证码失败，请重试";
            ToastUtils.showToast(msg);
            reset();
        }, true);
    }

    private void startTimer() {
        mRemainSeconds = 60;
        // Sent with no delay, so the first shown value is 59.
        mHandler.sendEmptyMessage(1);
    }

    private void reset() {
        // A null token removes every pending tick, so no queued message runs after the counter is
        // zeroed.
        mHandler.removeCallbacksAndMessages(null);
        mRemainSeconds = 0;
        mVGetCode.setText(getString(R.string.code_login_hint_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler does not update views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onDelClick() {
        // Removes the last character of the active field, for example "1380" to "138"; an empty
        // field is left as it is.
        EditText edit = mIsInputCode ? mEtCode : mEtPhone;
        Editable editable = edit.getText();
        int len = editable.length();
        String strEdit = editable.toString();
        if (!TextUtils.isEmpty(strEdit) && len > 0) {
            strEdit = strEdit.substring(0, len - 1);
            edit.setText(strEdit);

        }
    }

    /**
     * Appends the digit only if the result stays within 11 characters for the phone or 5 for the
     * code. Example: an 11-digit phone plus 5 would make 12, so the press is ignored. setText
     * fires the field's watcher, so a fifth code digit starts the login.
     */
    private void onNumbViewClick(int num) {
        EditText edit = mIsInputCode ? mEtCode : mEtPhone;
        int maxLen = mIsInputCode ? 5 : 11;
        Editable editable = edit.getText();
        StringBuilder sb = new StringBuilder(editable.toString());
        sb.append(num);
        String strEdit = sb.toString();
        int len = strEdit.length();
        if (!TextUtils.isEmpty(strEdit) && len <= maxLen) {
            edit.setText(strEdit);
        }
    }

}
