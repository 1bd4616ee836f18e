/*
 * Holds the app-wide signed-in account and the device VIP state in one eagerly created singleton,
 * and persists both through shared preferences. Each login entry point builds a request URL and
 * funnels into loginOrReg. That method posts the URL and, on retCode 200, adopts or merges the
 * returned user, saves it and posts a sticky info-changed event. Any other code clears the account
 * and shows a toast. Device VIP values are loaded from preferences at init, then replaced by
 * server JSON through initDeviceInfo, and the VIP queries combine device, temporary and account
 * flags. The constructor registers with EventBus, so a network-up event retries login until one
 * login succeeds.
 */
package com.melnodex.child.story4tv.data.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.events.EventApp;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;
import com.melnodex.core.data.DuoDate;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IDataGet;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;
import com.umeng.commonsdk.statistics.proto.Gender;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMgr {

    /**
     * Preference keys under which the device VIP and auto-pay flags survive restarts.
     */
    private static final String KEY_DEVICE_VIP = "key_device_vip";
    private static final String KEY_DEVICE_AUTEPAY = "key_device_autopay";

    /**
     * Negative, so every VIP check treats this not-yet-known state as non-VIP.
     */
    public static final int DEVICE_VIP_UNKNWON = -1;

    /**
     * Sets the in-memory VIP flag to 1 without persisting it. A non-empty vipTime replaces the
     * expiry outright. Otherwise the current expiry, or a fresh DuoDate when the field is null, is
     * advanced with increase(86400, day) and stored back as a date string.
     */
    public  void addFreeVip(String vipTime, int day){
        mDeviceVip = 1;
        if(!StringUtil.isNullOrEmpty(vipTime)){
            mDeviceVipTime = vipTime;
        }else {
            DuoDate date = mDeviceVipTime != null? new DuoDate(mDeviceVipTime) : new DuoDate();
            date = date.increase(86400, day);
            mDeviceVipTime = date.toDateString();
        }
        infoChanged();
    }
    /**
     * Device VIP flag: positive means VIP, 0 means none, DEVICE_VIP_UNKNWON means not yet known.
     */
    private int mDeviceVip = 0;
    private int mDevAutoPay = 0;

    public int getShareScore() {
        return mShareScore;
    }
    public int getShareMore(){
        return mNeedShareMore;
    }
    /**
     * Share counters are refreshed only from non-cached device info; 3 is also the default when
     * the server omits "more".
     */
    private  int mShareScore = 0;
    private int mNeedShareMore = 3;
    /**
     * Only initDeviceInfo and addFreeVip change the expiry, and it is never written to
     * preferences.
     */
    private static String mDeviceVipTime = "";
    /**
     * Any positive value makes isDeviceVip true; setDeviceVip resets it to 0.
     */
    private static int mDeviceTempVip = 0;

    /**
     * Null while signed out; persisted by save() under "key_cur_user".
     */
    private  DuoUser mCurUser = null;
    /**
     * Set by the first successful login; while it stays false, a network-up event retries loginD.
     */
    private static boolean mAutoLogin = false;
    /**
     * Once server data has been applied, later init calls keep it instead of reloading older
     * preference values.
     */
    private static boolean mInited = false;
    private UserMgr() {
        EventBus.getDefault().register(this);
    }
    private static UserMgr mMgr = new UserMgr();

    public static UserMgr getIns(){
        return mMgr;
    }

    private static boolean mDeviceCheckOnce = false;
    private static String TAG = "UserMgr";
    /**
     * The device flags come from preferences only before initDeviceInfo has run. The saved account
     * is then restored; if parsing yields null, nothing else happens. If the account's VIP time
     * compares equal to today (compareToToday returns 0), its VIP flag is cleared. A re-login
     * starts only when the network is up.
     */
    public void init(Context cxt) {
        if(!mInited){
            mDeviceVip = AppSPUtils.loadPrefInt(KEY_DEVICE_VIP, DEVICE_VIP_UNKNWON);
            mDevAutoPay = AppSPUtils.loadPrefInt(KEY_DEVICE_AUTEPAY, 0);
        }
        mCurUser = DuoUser.parse(AppSPUtils.loadPrefString("key_cur_user", ""));
        if (mCurUser != null) {
            mCurUser.setOnline(true);
            String vipTime = mCurUser.getVipTime();
            if(!StringUtil.isNullOrEmpty(vipTime)){
                DuoDate date = new DuoDate(vipTime);
                int comre = date.compareToToday();
                if(comre == 0){
                    mCurUser.setVip(0);
                }
            }
            // Without network, mAutoLogin stays false, so onMsg_NetworkStateChanged retries once
            // connectivity returns.
            if( NetworkStateUtil.isNetworkAvaliable()){
                loginD(null);
            }
        }
    }

    public void onDestory(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * The VIP flag, auto-pay flag and expiry are always replaced, defaulting to 0, 0 and "". The
     * share counters change only when isCache is false. Both flags are committed synchronously to
     * preferences before listeners are notified.
     */
    public void initDeviceInfo(JSONObject json, boolean isCache){
        mInited = true;
        mDeviceCheckOnce = true;
        mDeviceVip = JsonUtils.getInt(json,"vip", 0);
        mDevAutoPay = JsonUtils.getInt(json,"autopay", 0);
        mDeviceVipTime = JsonUtils.getString(json,"viptime", "");
        if(!isCache){
            mShareScore = JsonUtils.getInt(json,"score", 0);
            mNeedShareMore = JsonUtils.getInt(json,"more", 3);
        }
        SharedPreferences.Editor editor = AppSPUtils.getEditor();
        editor.putInt(KEY_DEVICE_VIP,mDeviceVip);
        editor.putInt(KEY_DEVICE_AUTEPAY,mDevAutoPay);
        editor.commit();
        infoChanged();
    }

    /**
     * Callers must ensure mCurUser is non-null. The request has no callback and any throw is
     * ignored, so the local session is cleared whatever the server answers.
     */
    private void doLogout(Activity cxt) {
        DuoUrl url = UrlManager.getLogoutUrl(mCurUser);

        try {
            post(url, null);
        } catch (Throwable e) {
        }
        AppLog.e(TAG, "退出登录成功");
        mCurUser.logout(cxt);
        mCurUser = null;
        AppSPUtils.savePrefString("key_cur_user", "");
        EventBus.getDefault().post(new EventUserInfo.LoginOut());
    }

    public void logout(final Activity cxt) {
        if (mCurUser == null) {
            return;
        }
        doLogout(cxt);
    }

    /**
     * Builds an unsaved user from the WeChat profile and registers it; the response then updates
     * that object.
     */
    public void loginWxCode(String openid, String unionId, String wxnickname, String wxgender, String iconUrl, IAction<DuoUser> action){
        UMengUtil.sendUMengEvent("login_type", ThirdPlatform.WXCODE.toString());
        DuoUser user = new DuoUser(0, openid, unionId, wxnickname, SHARE_MEDIA.WEIXIN, parseGender(wxgender), iconUrl, false, false);
        AppSPUtils.savePrefInt("SP_LOGIN_TYPE", ThirdPlatform.WXCODE.getCode());
        registerD(user,action);
    }

    /**
     * Does nothing if either value is empty. mCurUser is cleared and no user is passed, so the
     * account is built from the response's "user" object.
     */
    public void loginCode(String phone, String code , final IAction<DuoUser> action) {
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)){
            UMengUtil.sendUMengEvent("login_type", "phone_code");
            AppSPUtils.savePrefInt("SP_LOGIN_TYPE", ThirdPlatform.PHONE.getCode());
            mCurUser = null;
            DuoUrl url = UrlManager.getRegCodeUrl(phone,code);
            loginOrReg(url, null, action);
        }
    }

    /**
     * "男", "1" or "m" map to MALE; everything else, null included, maps to FEMALE.
     */
    private Gender parseGender(String gender){
        if("男".equals(gender) || "1".equals(gender) || "m".equals(gender)) {
            return Gender.MALE;
        }
        return Gender.FEMALE;
    }

    /**
     * No-op while signed out; the existing object is passed so a successful login updates it in
     * place.
     */
    public void loginD(final IAction<DuoUser> action) {
        if (mCurUser == null) {
            return;
        }
        DuoUrl url = UrlManager.getLoginUrl(mCurUser);
        loginOrReg(url, mCurUser, action);
    }

    private void registerD(final DuoUser user, final IAction<DuoUser> action) {
        if (user == null) {
            return;
        }
        // The account stays null if registration fails and becomes user on success.
        mCurUser = null;
        DuoUrl url = UrlManager.getRegUrl(user);
        loginOrReg(url, user, action);
    }

    /**
     * 注册账号和登录账号使用同一个函数
     *
     * @param url  注册帐号或者登录帐号的协议接口
     * @param user 为空时从返回数据中解析用户信息
     */
    private void loginOrReg(final DuoUrl url, final DuoUser user, final IAction<DuoUser> action) {
        // In this case action is never called.
        if( !NetworkStateUtil.isNetworkAvaliable()){
            ToastUtils.showLongToast("请检查网络状态");
            return ;
        }
        try {
            post(url, new IDataGet<JSONObject>(){

                @Override
                public void complete(JSONObject json) {
                    int errCode = JsonUtils.getInt(json, "retCode", 0);
                    // A missing retCode reads as 0 and therefore takes the failure branch.
                    if (errCode == 200) {
                        mAutoLogin = true;
                        mCurUser = user;
                        if(mCurUser == null){
                            mCurUser = DuoUser.parseFmJson(JsonUtils.getJsonObject(json,"user"));
                        }
                        else{
                            mCurUser.updateInfo(JsonUtils.getJsonObject(json, "user"));
                        }
                        String tid = getGift(JsonUtils.getJsonObject(json,"user"));
                        mCurUser.setTid(tid);
                        JsonUtils.getJsonArray(json, "coupon");
                        if (mCurUser != null) {
                            mCurUser.setOnline(true);
                            save();
                        }
                        // action only hears about success; failures and transport errors only
                        // produce toasts.
                        if (action != null) {
                            action.work(mCurUser, json);
                        }
                        infoChanged();
                    } else {
                        // Any non-200 reply signs out locally and erases the stored account before
                        // reporting.
                        mCurUser = null;
                        save();
                        infoChanged();
                        String uid = "";
                        // Codes 2002 and 2001 show an account-state message with the uid, which
                        // stays empty if reading it throws, and then return early.
                        if (errCode == 2002) {
                            try {
                                uid = JsonUtils.getString(json, "uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast("当前帐号(多多号：" + uid + ")状态异常，请联系客服15500000000");
                            return;
                        }
                        if (errCode == 2001) {
                            try {
                                uid = JsonUtils.getString(json, "uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showLongToast("当前帐号(多多号：" + uid + ")状态异常，登录设备过多，请联系客服15500000000");
                            return;
                        }

                        String msg = "";
                        try {
                            msg = JsonUtils.getString(json, "msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Fallback text is errCode if non-zero, else retCode; e.g. retCode 500
                        // with no msg and errCode 0 shows "500".
                        if (TextUtils.isEmpty(msg)) {
                            int serverErrCode = JsonUtils.getInt(json, "errCode", 0);
                            msg = "" + (serverErrCode != 0 ? serverErrCode : errCode);
                        }
                        ToastUtils.showToast("登录失败:" + msg);
                    }
                }

                @Override
                public void onError(String msg) {
                    // Transport errors leave mCurUser and the saved account untouched.
                    ToastUtils.showToast("登录失败:" + msg);
                }
            });
        } catch (Throwable e) {
        }
    }

    private String getGift(JSONObject json){
        return "";
    }

    /**
     * Only non-null results reach act. Transport errors are passed to act's onError.
     */
    private void post(DuoUrl url, final IDataGet<JSONObject> act) {
        RequestPovider.byEncrypJson().asyncPost(url, null, false, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                if (result != null && act != null) {
                    act.complete(result);
                }
            }
        }, new HttpRequestListener.ErrorListener(){

            @Override
            public void onError(HttpResult re) {
                if (act != null) {
                    // A null HttpResult yields an empty message.
                    act.onError(re != null ? re.errorDescribe : "");
                }
            }
        }, true);
    }

    public DuoUser getCurUser() {
        return mCurUser;
    }

    public void save() {
        // An empty string is stored when signed out, and init reads that back as no account.
        AppSPUtils.savePrefString("key_cur_user", mCurUser == null ? "" : mCurUser.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_NetworkStateChanged(EventApp.NetworkStateChanged event){
        boolean state = event.getState();
        event.getIsWifi();
        // Retries only on gaining connectivity and only until a login has succeeded.
        if(state && !mAutoLogin){
            loginD(null);
        }
    }

    /**
     * false, or no current user, does nothing; otherwise the account is refreshed via loginD.
     */
    public void updateInfo(boolean bGetUser) {
        if (bGetUser) {
            if (mCurUser == null) {
                return;
            }
            loginD(null);
        }
    }

    /**
     * Sticky, so subscribers that register later still receive the latest change.
     */
    public static void infoChanged() {
        VideoCacheUtils.updateRemainSize();
        EventBus.getDefault().postSticky(new EventUserInfo.InfoChanged());
    }

    /**
     * Ignores the temporary grant; the unknown sentinel counts as non-VIP.
     */
    public boolean isDeviceRealVip(){
        return mDeviceVip > 0;
    };

    public boolean isDeviceVip() {
        return mDeviceVip > 0 || mDeviceTempVip > 0;
    }

    public boolean isDeviceAutoPay(){
        return mDevAutoPay > 0;
    }

    public String getDeviceVipTime(){ return mDeviceVipTime;}

    public void setDeviceTempVip(int time) {
        mDeviceTempVip = time;
    }

    /**
     * Turns 0 or any negative value into the sentinel in memory only; preferences keep the old
     * value.
     */
    public void initDeviceVip() {
        if(mDeviceVip <= 0){
            mDeviceVip = DEVICE_VIP_UNKNWON;
        }
    }

    /**
     * Persists the value and drops the temporary grant, so isDeviceVip then depends on time alone.
     */
    public void setDeviceVip(int time){
        mDeviceVip = time;
        mDeviceTempVip = 0;
        AppSPUtils.savePrefInt(KEY_DEVICE_VIP, time);
    }

    /**
     * Device VIP, real or temporary, wins; otherwise the account flag decides, and it is false
     * while signed out.
     */
    public boolean isVip() {
        if (isDeviceVip()) {
            return true;
        }
        return mCurUser != null && mCurUser.isVip();
    }

    public boolean isUserVip() {
        return mCurUser != null && mCurUser.isVip();
    }

    /**
     * Returns 0 while signed out.
     */
    public int getCoin() {
        return mCurUser != null ? mCurUser.getCoin() : 0;
    }

    /**
     * Same as isVip, but uses the account's local VIP value instead of its VIP flag.
     */
    public boolean isSplashVip() {
        if (isDeviceVip()) {
            return true;
        }
        return mCurUser != null && mCurUser.getLocalVip()> 0;
    }
}
