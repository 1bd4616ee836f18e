/*
 * Main screen of a TV app: it builds the home UI, routes deep links, and wires top-bar buttons for
 * login, VIP, user info and settings. onCreate runs a fixed sequence. It handles any deep link,
 * starts the service connection and controller, reports screen metrics and free storage to
 * analytics, and sets up the top bar. Some views and the upgrade check depend on the channel
 * value. The activity registers with EventBus so user-info changes refresh the header. Key presses
 * are filtered in onKeyDown, with back handling passed to MainController. An intent delivered
 * while running is stored in mIntent and examined once in onResume.
 */
package com.melnodex.child.story4tv.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.base.messagemgr.events.EventMainActionDown;
import com.melnodex.child.story4tv.base.messagemgr.events.EventToUserTab;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.base.utils.ClearCacheUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.receiver.MediaBtnReceiver;
import com.melnodex.child.story4tv.service.DuoService;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;
import com.melnodex.child.story4tv.view.controller.MainController;
import com.melnodex.child.story4tv.view.utils.Check265Utils;
import com.melnodex.child.story4tv.view.utils.CheckPhoneUtils;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.melnodex.child.story4tv.view.utils.NavHelper;
import com.melnodex.child.story4tv.view.utils.TTUtils;
import com.melnodex.child.story4tv.view.utils.TxUtils;
import com.melnodex.child.story4tv.view.utils.UpgradeManager;
import com.melnodex.child.story4tv.view.widget.DuoSettingsDialog;
import com.melnodex.core.data.DuoDate;
import com.melnodex.ui.utils.StateListDrawableFactory;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {
    /**
     * One receiver instance created at class load and shared through this static field.
     */
    public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

    /**
     * Set at the start of onCreate; the settings dialog and its button callbacks use it as their
     * Context instead of the enclosing instance.
     */
    public static MainActivity Instance;

    /**
     * Intent from the latest onNewIntent, kept until the next onResume reads it in dealMsg and
     * clears it, so each delivered intent is checked once.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any setup so later code, including the settings dialog callbacks, can
        // reach this activity through the static field.
        Instance = this;
        setContentView(R.layout.activity_main);
        // Launch intents are checked here; intents arriving while the activity already exists go
        // through onNewIntent instead.
        handleDeeplink(getIntent());
        AppContext.initUIPart(this);
        DuoService.connect();
        NavHelper.toCategory(this);
        initController(savedInstanceState);
        TxUtils.init();
        TTUtils.init();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        AppLog.e("---metrics---", "比例:" + density + "dpi:" + densityDpi + "高像素:" + screenHeight + "宽像素:" + screenWidth);
        // Analytics event values are strings, so each number is turned into text with string
        // concatenation.
        Map<String, String> map = new HashMap<>();
        map.put("heightPixels", screenHeight + "");
        map.put("widthPixels", screenWidth + "");
        map.put("density", density + "");
        map.put("dpi", densityDpi + "");
        MobclickAgent.onEvent(this, "device_dpi", map);

        AppContext.initUIPart(this);
        initSetting();
        initUser();
        // Registered only after initUser has bound mGroupUser and mVLogin, so an early user event
        // cannot reach updateUserInfo with null views.
        EventBus.getDefault().register(this);

        initXiaomiLogo();
        initCwIcp();
        initGitv();
        sendAvailMsg();
        DirMgr.sendUmEventUseInternal();
        // Schedules a delayed check and returns at once; onCreate is not held up by it.
        checkHotUpgrade();
        CheckPhoneUtils.check();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntent = intent;
        handleDeeplink(intent);
    }

    private void handleDeeplink(Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                String path = data.getPath();
                // a detail link wins; otherwise try to open the player
                if (!isDeepDetail(scheme, host, path, data)) {
                    isDeepPlay(scheme, host, path, data);
                }
            }
        }
    }

    /**
     * Matches when the scheme and host are exact and the path contains videoplay anywhere. An id
     * that is absent or not a number is logged and left at its default.
     */
    private boolean isDeepPlay(String scheme, String host, String path, Uri uri) {
        if (TextUtils.equals(scheme, "melnodex") && TextUtils.equals(host, "tvinner") && !TextUtils.isEmpty(path)
                && path.contains("videoplay")) {
            // default id used when the "id" parameter is missing or invalid
            int id = 10000224;
            try {
                id = Integer.parseInt(uri.getQueryParameter("id"));
            } catch (Exception e) {
                AppLog.e("TAG", "报错了:" + e);
            }
            // Launches playback with the source tag deeplink and -1 as the last argument.
            PlayActivity.startChat(this, id, "deeplink", -1);
            return true;
        }
        return false;
    }

    /**
     * Uses the same scheme, host and default id as isDeepPlay but looks for videodetail. A parse
     * failure is ignored without logging.
     */
    private boolean isDeepDetail(String scheme, String host, String path, Uri uri) {
        if (TextUtils.equals(scheme, "melnodex") && TextUtils.equals(host, "tvinner") && !TextUtils.isEmpty(path)
                && path.contains("videodetail")) {
            // default id used when the "id" parameter is missing or invalid
            int id = 10000224;
            try {
                id = Integer.parseInt(uri.getQueryParameter("id"));
            } catch (Exception e) {
            }
            // Builds a CommonBean that holds only the resource id and source path, which is enough
            // to open the detail page.
            CommonBean bean = new CommonBean();
            bean.mRid = id;
            bean.mFrPath = "deeplink";
            DVideoPlayer.getIns().openDetailPage(this, bean, "deeplink", -1);
            return true;
        }
        return false;
    }

    private void initGitv() {

        View view = findViewById(R.id.main_gitv);
        // INVISIBLE keeps the view's layout space, so the surrounding layout does not shift when
        // it is hidden.
        if (CheckUtils.canUseErgePay()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

    private void checkHotUpgrade() {
        // The Handler is built on the main thread, so the upgrade check runs on the UI thread
        // about 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check is skipped entirely for some devices and channel values. For all
                // others a new UpgradeManager is created for each check.
                if (CheckUtils.isXiaomi()) {
                    return;
                }
                if ("ali".equals(AppContext.UMENG_CHANNEL) || "hw".equals(AppContext.UMENG_CHANNEL)
                        || CheckUtils.isHuanwangPay()) {
                    return;
                }
                UpgradeManager mUpgradeManager = new UpgradeManager(MainActivity.this);
                mUpgradeManager.checkUpgrade();

            }
        }, 2000);
    }

    /**
     * Reports free external storage in megabytes as the event value, with an empty attribute map.
     * Any exception is ignored, so a failure sends nothing.
     */
    private void sendAvailMsg() {
        try {
            int space = getAvailableSpace();
            HashMap hmKV = new HashMap<String, String>();
            MobclickAgent.onEventValue(App.getContext(), "available_space", hmKV, space);

        } catch (Exception e) {
        }
    }

    /**
     * Returns free external storage in MB. It gives 0 when storage is not mounted and -101 when an
     * exception occurs, which leaves the initial value unchanged.
     */
    public static int getAvailableSpace() {

        int sdcard_space = -101;
        String storageDirectory = null;
        try {
            storageDirectory = Environment.getExternalStorageState();
            if (storageDirectory.equals(Environment.MEDIA_MOUNTED)) {
                File f = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(f.getPath());
                long blockSize = statFs.getBlockSize();
                long blocks = statFs.getAvailableBlocks();
                // The multiplication is done in long before dividing. For example, 262144 free
                // blocks of 4096 bytes give 1073741824 bytes, and dividing by 1024 twice gives
                // 1024 MB.
                long availableSpare = (blocks * blockSize / 1024 / 1024);
                sdcard_space = (int) availableSpare;
            } else {
                sdcard_space = 0;
            }
        } catch (Exception e) {
        }

        return sdcard_space;

    }

    /**
     * The ICP text is shown only for two channel values. For any other channel its visibility from
     * the layout is left as it is.
     */
    private void initCwIcp() {
        if ("chuangwei".equals(AppContext.UMENG_CHANNEL) || "ali".equals(AppContext.UMENG_CHANNEL)) {
            View view = findViewById(R.id.tv_icp);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike initCwIcp, both branches set the visibility: VISIBLE for one channel value and GONE
     * for every other.
     */
    private void initXiaomiLogo() {
        View view = findViewById(R.id.logo_xiaomi);
        if ("xiaomi".equals(AppContext.UMENG_CHANNEL)) {
            view.setVisibility(View.VISIBLE);

        } else {
            view.setVisibility(View.GONE);
        }
    }


    private View mVLogin;
    private View mGroupUser;
    private TextView mTitleTv;
    private ImageView mIvAvatar;


    /**
     * Binds the login entry, the optional VIP entry and the logged-in user group, then calls
     * updateUserInfo to pick which one shows.
     */
    private void initUser() {
        mVLogin = findViewById(R.id.v_user);
        final TextView tvUser = (TextView) findViewById(R.id.tv_user);
        final ImageView ivUserLogin = (ImageView) findViewById(R.id.iv_user_login);

        mVLogin.setOnFocusChangeListener((v, hasFocus) -> {
            tvUser.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
            ivUserLogin.setImageResource(hasFocus ? R.drawable.ic_main_login_selected : R.drawable.ic_main_login_default);
        });

        mVLogin.setOnClickListener(v -> LoginActivity.start(MainActivity.this));
        // Focus requests run in order: initSetting ran first, so this overrides the settings
        // button. When VIP is shown, its request below wins in turn.
        mVLogin.requestFocus();
        // Pressing down from the login entry moves focus to the view with id rv_top.
        mVLogin.setNextFocusDownId(R.id.rv_top);

        View vVip = findViewById(R.id.v_vip);
        // When payment is hidden the VIP entry is removed with GONE and gets no listeners and no
        // focus.
        if(!CheckUtils.isHidePay()){
            vVip.setOnClickListener(v -> BuyVipActivity.start(MainActivity.this));

            vVip.requestFocus();
            TextView tvVip = (TextView) findViewById(R.id.tv_vip);
            ImageView ivVip = (ImageView) findViewById(R.id.iv_vip);
            vVip.setOnFocusChangeListener((v, hasFocus) -> {
                tvVip.setTextColor(Color.parseColor(hasFocus ? "#66351d" : "#ccffcea4"));
                ivVip.setImageResource(hasFocus ? R.drawable.ic_main_vip_selected : R.drawable.ic_main_vip_default);
            });
        }else{
            vVip.setVisibility(View.GONE);
        }



        mGroupUser = findViewById(R.id.v_user_info);
        mTitleTv = (TextView) findViewById(R.id.tv_user_name);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        // Only the name text changes with focus; the avatar stays the same.
        mGroupUser.setOnFocusChangeListener((v, hasFocus) -> mTitleTv.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff")));
        updateUserInfo();
    }


    /**
     * Sets up the settings button, which opens a dialog with five buttons: user agreement, privacy
     * policy, version, feedback and clear cache.
     */
    private void initSetting() {
       final View btSettings = findViewById(R.id.bt_settings);

        btSettings.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This key listener only logs and returns false, so key events still reach the
                // default handling and the click listener.
                AppLog.e("TAG","keyCode: "+keyCode+" event: "+event);
                return false;
            }
        });
        btSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.e("TAG","onclick: 点击了设置");
                // If closeDlg returns true, the click only closes the dialog that is open, so the
                // button acts as a toggle.
                if (DuoSettingsDialog.Ins.closeDlg()) {
                    AppLog.e("TAG","看下会有这种吗");
                    return;
                }
                // The same string resource is passed twice, as the two text arguments of showDlg.
                // Each button gets its own drawable from the bg_btn_settings factory.
                DuoSettingsDialog.Ins.showDlg(MainActivity.Instance, getResources().getString(R.string.about_setting),getResources().getString(R.string.about_setting),
                        new DuoDlgBtnConfig("用户协议", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebViewActivity.start(MainActivity.Instance,"跳转","http://www.tvapp.example/baby/private_policy/erge_user_protocol.html");
                            }
                        }, StateListDrawableFactory.getStateListDrawable(MainActivity.Instance, "bg_btn_settings")),
                        new DuoDlgBtnConfig("隐私政策", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebViewActivity.start(MainActivity.Instance,"跳转", UrlManager.getPrivateUrl());
                            }
                        }, StateListDrawableFactory.getStateListDrawable(MainActivity.Instance, "bg_btn_settings")),
                        new DuoDlgBtnConfig("版本号", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToastUtils.showToast("版本号是:" + AppContext.VERSION_CODE + "_" + AppContext.UMENG_CHANNEL);
                            }
                        }, StateListDrawableFactory.getStateListDrawable(MainActivity.Instance, "bg_btn_settings"), true,
                                new DuoDlgBtnConfig.OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick() {
                                        ToastUtils.showToast("切换成264资源播放");
                                        Check265Utils.IS_FORCE_264 = true;
                                    }
                                }), new DuoDlgBtnConfig("投诉及意见反馈", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainActivity.Instance, FeedbackActivity.class);
                                MainActivity.Instance.startActivity(intent);
                            }
                        }, StateListDrawableFactory.getStateListDrawable(MainActivity.Instance, "bg_btn_settings")),
                        new DuoDlgBtnConfig("清除缓存", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClearCacheUtils.clearCache(true);
                            }
                        }, StateListDrawableFactory.getStateListDrawable(MainActivity.Instance, "bg_btn_settings"), true,
                                new DuoDlgBtnConfig.OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick() {
                                        VideoCacheUtils.updateState();
                                    }
                                }));
            }
        });
        // Its focus is later taken by mVLogin or the VIP entry in initUser.
        btSettings.requestFocus();
        final ImageView ivSetting = (ImageView) findViewById(R.id.iv_setting);
        final TextView tvSetting = (TextView) findViewById(R.id.tv_setting);
        btSettings.setOnFocusChangeListener((v, hasFocus) -> {
            tvSetting.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
            ivSetting.setImageResource(hasFocus ? R.drawable.ic_main_about_selected : R.drawable.ic_main_about_default);
        });
    }

    private MainController mMainController;

    private void initController(final Bundle savedInstanceState) {
        // The controller is created before initSetting and initUser run, and onKeyDown relies on
        // it for back presses.
        mMainController = new MainController(MainActivity.this, savedInstanceState);

    }

    /**
     * Search and volume keys are consumed. Volume changes the music stream and shows the system
     * volume UI.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                // Posts EventMainActionDown and then breaks rather than returning, so the key
                // still reaches super.onKeyDown for normal focus movement.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    EventBus.getDefault().post(new EventMainActionDown());
                    break;
                // Back is consumed and passed to mMainController.keyBackEvent, so the default
                // finish-on-back does not happen here.
                case KeyEvent.KEYCODE_BACK:
                    mMainController.keyBackEvent();
                    return true;
            }
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Afterwards MainController.appExit runs as the
        // activity goes away.
        EventBus.getDefault().unregister(this);
        MainController.appExit();
    }

    /**
     * ThreadMode.MAIN delivers these events on the UI thread, which is needed because
     * updateUserInfo changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(EventUserInfo.InfoChanged msg) {
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(EventUserInfo.LoginOut msg) {
        updateUserInfo();
    }

    /**
     * With no current user the login entry is shown and the user group hidden. With a user, the
     * login entry becomes INVISIBLE and keeps its space.
     */
    private void updateUserInfo() {
        DuoUser user = UserMgr.getIns().getCurUser();
        if (user == null) {
            mGroupUser.setVisibility(View.GONE);
            mVLogin.setVisibility(View.VISIBLE);
        } else {
            mGroupUser.setVisibility(View.VISIBLE);
            mVLogin.setVisibility(View.INVISIBLE);

            // An icon that is empty or the literal text null uses the default avatar; any other
            // value is loaded with that image as the placeholder.
            if(!TextUtils.isEmpty(user.getIcon()) && !TextUtils.equals(user.getIcon(),"null")){
                ImageLoaderUtils.displayImage(user.getIcon(), mIvAvatar, R.drawable.default_logined_user_avatar);
            }else{
                mIvAvatar.setImageResource(R.drawable.default_logined_user_avatar);
            }
            mTitleTv.setText(user.getName());
        }
    }

    private boolean isSuperVip(String viptime) {
        DuoDate viptimeDate = new DuoDate(viptime);
        // difference measured in years (seconds per year)
        return (viptimeDate.sub(new DuoDate(), 31536000) + 1) > 50;

    }

    /**
     * onResume follows onNewIntent, so an intent delivered while the activity was running is
     * handled here and then cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dealMsg(mIntent);
        mIntent = null;
        UmengUtils.Ins_Analytics.onResume(this);
    }

    /**
     * Does nothing for a null intent. When the isPlayCheck extra is true it posts EventToUserTab,
     * and any exception from posting is ignored.
     */
    public void dealMsg(Intent intent) {

        if (intent == null) {
            return;
        }
        boolean isPlayCheck = intent.getBooleanExtra("isPlayCheck", false);
        if (isPlayCheck) { // 如果是playcheck的msg，则跳转到userTab
            try {
                EventBus.getDefault().post(new EventToUserTab());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.Ins_Analytics.onPause(this);
    }
}
