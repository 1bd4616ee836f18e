/*
 * Login screen that offers a scannable code and a phone-number route, and closes once a user is
 * logged in. onCreate sets up focus styling for the options, starts the code login on the image
 * view and registers for user-info events. Either the code callback or an InfoChanged event leads
 * to onUserLogin, which records an analytics event, may open the VIP purchase screen, and
 * finishes. onDestroy cancels the code login and unregisters from the event bus.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.gson.WebUrlBean;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.scan.WxCodeUtils;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.core.delegate.IAction;
import com.melnodex.ui.utils.ViewHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    public static final String SP_LOGIN_TYPE = "SP_LOGIN_TYPE";

    private static final int ACTION_BUY_VIP = 1;
    private static final String PARAM_ACTION = "PARAM_ACTION";

    private static final String TAG = "LoginActivity";
    private int mActionType;

    /**
     * Plain login passes action 0, while startBuyVip passes ACTION_BUY_VIP so that a successful
     * login goes on to the VIP purchase screen.
     */
    public static void start(Activity context) {
        doStart(context, 0);
    }

    public static void startBuyVip(Activity mContext) {
        doStart(mContext, ACTION_BUY_VIP);
    }

    private static void doStart(Activity context, int action) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM_ACTION, action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getIntent() != null) {
            // Without the extra, or without an intent, mActionType stays 0, and login then only
            // closes the screen.
            mActionType = getIntent().getIntExtra(PARAM_ACTION, 0);
        }

        final View vWx = findViewById(R.id.v_wx);
        final ImageView ivWx = findViewById(R.id.iv_wx);
        final TextView tvWxDes = findViewById(R.id.tv_wx_des);
        // Lets the view take focus even in touch mode, so the requestFocus below succeeds and its
        // focused style shows from the start.
        vWx.setFocusableInTouchMode(true);

        vWx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AppLog.e(TAG, "vWx 焦点发生变化:" + hasFocus);
                int resId = hasFocus ? R.drawable.ic_login_wx_focus : R.drawable.ic_login_wx;
                // Focused views use opaque white text, and unfocused ones use white with 0x99
                // alpha.
                int color = hasFocus ? Color.WHITE : Color.parseColor("#99ffffff");
                ivWx.setImageResource(resId);
                tvWxDes.setTextColor(color);
                scaleView(hasFocus, view);
            }
        });

        // Called after the listener is set, so the focus change runs the listener and applies the
        // focused icon, colour and scale.
        vWx.requestFocus();


        final View vPhone = findViewById(R.id.v_phone);
        final ImageView ivPhone = findViewById(R.id.iv_phone);
        final TextView tvPhoneDes = findViewById(R.id.tv_phone_des);
        vPhone.setOnClickListener(this);
        vPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AppLog.e(TAG, "vPhone 焦点发生变化:" + hasFocus);
                // The phone input hint is visible only while the phone option holds focus;
                // INVISIBLE keeps its space in the layout.
                findViewById(R.id.tv_phone_input).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                int resId = hasFocus ? R.drawable.ic_login_phone_focus : R.drawable.ic_login_phone;
                int color = hasFocus ? Color.WHITE : Color.parseColor("#99ffffff");
                ivPhone.setImageResource(resId);
                tvPhoneDes.setTextColor(color);
                scaleView(hasFocus, view);
            }
        });

        // Loads the login code into iv_qrcode. The callback does not use its DuoUser argument and
        // only runs onUserLogin.
        WxCodeUtils.login((ImageView) findViewById(R.id.iv_qrcode), new IAction<DuoUser>() {
            @Override
            public DuoUser work(DuoUser duoUser, Object param) {
                onUserLogin();
                return null;
            }
        });

        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                scaleView(hasFocus, v);
            }
        });

        EventBus.getDefault().register(this);

        initGitv();
    }

    private void initGitv() {
        View gitvContainer = findViewById(R.id.main_gitv);
        // The gitv container is hidden, keeping its space, when CheckUtils.canUseErgePay() is
        // true, and shown otherwise.
        if (CheckUtils.canUseErgePay()) {
            gitvContainer.setVisibility(View.INVISIBLE);
        } else {
            gitvContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enlarges the view by 3% when it gains focus and returns it to full size when focus leaves.
     */
    private void scaleView(boolean hasFocus, View view) {
        if (hasFocus) {
            ViewHelper.setScaleX(view, 1.03f);
            ViewHelper.setScaleY(view, 1.03f);
        } else {
            ViewHelper.setScaleX(view, 1f);
            ViewHelper.setScaleY(view, 1f);
        }
    }


    private void onUserLogin() {
        Analytics.Ins.sendEvent("login");
        // The purchase screen is started before finish, so login hands over to it instead of
        // returning to the caller.
        if (mActionType == ACTION_BUY_VIP) {
            BuyVipActivity.start(this);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(EventUserInfo.InfoChanged msg) {
        onUserLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code login started in onCreate, alongside unregistering from the event bus.
        WxCodeUtils.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_phone: {
                startActivity(new Intent(this, PhoneCodeActivity.class));
            }
            break;
            case R.id.tv_privacy:
                // Collects the user agreement, the privacy policy and the children's information
                // rules as titled pages for MultiWebActivity to show.
                ArrayList<WebUrlBean> list = new ArrayList<>();
                list.add(new WebUrlBean("用户协议", "http://www.tv-partner.example/baby/private_policy/erge_user_protocol.html"));
                list.add(new WebUrlBean("隐私政策", UrlManager.getPrivateUrl()));
                list.add(new WebUrlBean("儿童个人信息保护规则", "https://www.kids-app.example/baby/private_policy/erge_ar_child.html"));
                MultiWebActivity.start(this, list);
                break;
        }
    }
}
