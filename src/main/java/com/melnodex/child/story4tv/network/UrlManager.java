/*
 * Builds request descriptors (DuoUrl) for the app's catalogue, search, account, payment, feedback
 * and play-check endpoints. Read-only catalogue requests are GET URLs that go through makeDuoUrl:
 * it appends the shared query parameters and, when given a cache key, sets expiry settings.
 * Account, payment, feedback and play-check requests serialise a parameter map to JSON and pass it
 * to getEncrypPostUrl, which encrypts it with MagicCrypt and sends it as a POST form with the
 * fields act and data. The partner authorisation request instead carries an MD5 checksum header
 * and adds no shared parameters. All members are static and read device, version and channel
 * values from AppContext.
 */
package com.melnodex.child.story4tv.network;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.base.coder.Base64Coder;
import com.melnodex.base.lang.DuoLangUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.base.encrypt.MD5;
import com.melnodex.child.story4tv.base.http.HttpSession;
import com.melnodex.child.story4tv.base.utils.MagicCrypt;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.ThirdPlatform;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.gson.PayItemBean;
import com.melnodex.child.story4tv.pay.PayUtils;
import com.melnodex.child.story4tv.pay.data.PayChannel;
import com.melnodex.core.utils.StringUtil;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UrlManager {

    public static String DOMAIN_NEW = "api.videohost.example";
    /**
     * HTTPS is declared further down, but it is a compile-time constant and so is inlined here. If
     * it stopped being a constant, static initialisation order would make this field begin with
     * "null".
     */
    public static String BASE_HOST_NEW = UrlManager.HTTPS + DOMAIN_NEW;

    public static final String BASE_HOST = "https://api.videohost.example";
    public static String BASE_LOG_HOST = "https://log.songapp.example";
    private static final String HTTPS = "https://";

    public static final String VIP_PROTOCOL = "http://www.videohost.example/baby/private_policy/vip_service_protocol.html";
    public static final String USER_AGREE = "http://www.videohost.example/baby/private_policy/erge_user_protocol.html";
    private static final String PRIVATE_POLICY = "http://www.videohost.example/baby/private_policy/ergetv.html";

    public static final int APP_ID = 24;

    /**
     * 用户相关接口
     **/
    private static String BASE_USER_SERVER = BASE_HOST_NEW + "/baby/v1/users/userv2.php";
    /**
     * The base already ends with "?", so builders append "type=..." directly and addCommonParam
     * can start its part with "&".
     */
    private static final String BASE_DATA_HOST = "https://api.videohost.example/baby/bbtv.php?";

    private static String BASE_DATA_HOST_FEEDBACK = BASE_HOST_NEW + "/baby/v1/feedback.php";

    // 播放检查接口
    public static String BASE_DATA_PLAY = BASE_HOST_NEW + "/baby/v1/play/check.php";

    private static final String PAY_SERVER = "https://api.videohost.example/baby/v1/pay/payv2.php";

    /**
     * These are the cache expiry granularity and value that makeDuoUrl uses when no other pair is
     * given. getList overrides them with 3600 and 6.
     */
    public static int DEFAULT_GRANU = 60, DEFAULT_VALUE = 10;

    /**
     * The pinyin is appended exactly as passed; it is not URL-encoded here, unlike the keyword in
     * getSearch.
     */
    public static DuoUrl getSearchPyUrl(String py, int pageNo, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=py2key");
        sb.append("&pg=");
        sb.append(pageNo);
        sb.append("&ps=");
        sb.append(pageSize);
        sb.append("&pinyin=");
        sb.append(py);
        // The URL is passed twice. The cache key is the query without the shared parameters, so
        // values such as the device id or channel never split the cache.
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    public static DuoUrl getHotkeyUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=hotkey");
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    public static DuoUrl getConfigUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=conf");
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    public static DuoUrl getHome(int pn, int ps) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=gethome");
        sb.append("&pg=");
        sb.append(pn);
        sb.append("&ps=");
        sb.append(ps);
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    /**
     * The keyword is converted from traditional to simplified Chinese and then UTF-8 URL-encoded.
     * If the encoding is rejected the method returns null, so callers must handle a null result.
     */
    public static DuoUrl getSearch(String keyword, int pn, int listTech) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=search");
        sb.append("&keyword=");
        try {
            keyword = DuoLangUtils.ConvertTW2CN(keyword);
            String encode = URLEncoder.encode(keyword, "UTF-8");
            sb.append(encode);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        sb.append("&pg=");
        sb.append(pn);
        // The method parameter is sent only when listTech is positive; zero or a negative value
        // leaves it out.
        if (listTech > 0) {
            sb.append("&method=");
            sb.append(listTech);
        }
        sb.append("&ver=");
        sb.append(12);
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    public static DuoUrl getList(int rid, int tech, int pn, int ps) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=getlist");
        sb.append("&ver=");
        sb.append(12);
        sb.append("&pid=");
        sb.append(rid);
        sb.append("&method=");
        sb.append(tech);
        sb.append("&pg=");
        sb.append(pn);
        sb.append("&ps=");
        sb.append(ps);

        // The user and VIP fields are appended before makeDuoUrl is called, so they become part of
        // the cache key. Each user and each VIP state therefore gets its own cached list.
        DuoUser curUser = UserMgr.getIns().getCurUser();
        if (curUser != null) {
            sb.append("&uid=" + curUser.getUid());
            sb.append("&openId=" + curUser.getOpenId());
            sb.append("&unionId=" + curUser.getUnionId());
            // The overall VIP flag comes from UserMgr, and the type depends on the user object.
            // The user's own VIP flag gives viptype=1, plus unionvip when that value is positive.
            // Any other VIP source gives viptype=2.
            if (UserMgr.getIns().isVip()) {
                sb.append("&vip=1");
                if (curUser != null && curUser.isVip()) {
                    sb.append("&viptype=1");
                    if (curUser.getUnionVip() > 0) {
                        sb.append("&unionvip=" + curUser.getUnionVip());
                    }
                } else {
                    sb.append("&viptype=2");
                }
            }
        }

        // Unlike the other list calls, this uses an expiry pair of 3600 and 6 instead of the
        // defaults.
        return makeDuoUrl(sb.toString(), sb.toString(), 3600, 6);
    }


    public static DuoUrl getVipList() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_DATA_HOST);
        sb.append("type=viplist");
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    // 获取微信ticket
    public static DuoUrl getWxTicket() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_USER_SERVER);
        // BASE_USER_SERVER has no "?", so the query starts here.
        sb.append("?act=wxticket");
        sb.append("&appid=" + APP_ID);
        return makeDuoUrl(sb.toString(), sb.toString());
    }

    /*
     * 获取银河授权
     */
    public static DuoUrl getYinheAuth() {
        // The partner authorisation URL skips makeDuoUrl: it gets no shared parameters and no
        // cache key, only the checksum header.
        int version = AppContext.VERSION;
        String versionName = AppContext.VERSION_CODE;
        // The timestamp is in whole seconds since the epoch, not milliseconds.
        long stamp = System.currentTimeMillis() / 1000;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String systemVersion = "android" + Build.VERSION.SDK_INT;
        DuoUrl url = new DuoUrl();
        String about = "/light_auth2/?partnerCode=YOUR_PARTNER_CODE&uuid=YOUR_PARTNER_UUID&authenType=6&channelType=1&channelCode=TV&versionCode=" +
                version + "&versionName=" + versionName + "&timestamp=" +
                stamp + "&hardwareCode=" + manufacturer +
                "&modelCode=" + model + "&systemVersion=" + systemVersion +
                "&package=com.melnodex.child.story4tv";

        String urlFormat = "https://auth.partner.example" + about;
        url.setUrl(urlFormat);
        HashMap<String, String> headers = new HashMap<>();

        // 校验串：合作方代码 + 请求路径 + 密钥
        String checkSource = "YOUR_PARTNER_CODE" +
                about +
                "YOUR_AUTH_SECRET";
        // The digest is lowercased with the default locale and sent as the checksum header. The
        // server checks it against the same path string, so the about string and checkSource must
        // stay in step.
        String getMD5 = MD5.encodeString(checkSource);
        getMD5 = getMD5.toLowerCase(Locale.getDefault());
        AppLog.e("TAG", "计算md5之前的：" + about);
        headers.put("checksum", getMD5);
        url.setHeaders(headers);
        return url;
    }

    /**
     * Appends the shared query fields to a URL that must already contain a query. For example,
     * BASE_DATA_HOST followed by "type=hotkey" gains
     * "&prod=ergetv_<VERSION_CODE>&isrc=...&appid=24&ddres=1". Here prod is the "ergetv_" prefix
     * plus the version code.
     */
    public static String addCommonParam(String preUrl) {

        String xCha = "ergetv_" + AppContext.VERSION_CODE;

        StringBuilder sb = new StringBuilder();
        sb.append(preUrl);
        sb.append("&prod=");
        sb.append(xCha);
        sb.append("&isrc=");
        sb.append(AppContext.INSTALL_SOURCE);
        sb.append("&vc=");
        sb.append(AppContext.VERSION_CODE);
        sb.append("&did=");
        sb.append(AppContext.DEVICE_ID);
        sb.append("&channel=");
        sb.append(AppContext.UMENG_CHANNEL);
        sb.append("&appid=");
        sb.append(APP_ID);
        sb.append("&ddres=");
        sb.append(1);
        return sb.toString();
    }

    private static DuoUrl makeDuoUrl(String url) {
        // An empty key leaves the URL uncached, because makeDuoUrl only sets cache fields for a
        // non-empty key.
        return makeDuoUrl(url, "");
    }

    private static DuoUrl makeDuoUrl(String url, String key) {
        return makeDuoUrl(url, key, DEFAULT_GRANU, DEFAULT_VALUE);
    }

    private static DuoUrl makeDuoUrl(String url, String key, int granu, int value) {

        DuoUrl duoUrl = new DuoUrl();

        // Only the request URL gets the shared parameters. The caller's key is stored unchanged.
        duoUrl.setUrl(addCommonParam(url));
        if (!StringUtil.isNullOrEmpty(key)) {
            duoUrl.setCacheKey(key);
            duoUrl.setExpireGranu(granu);
            duoUrl.setExpireValue(value);
        }
        return duoUrl;
    }

    public static DuoUrl getFeedBackUrl(String data, String connect) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("AppId", APP_ID);
        param.put("SVer", AppContext.VERSION_NAME);
        param.put("Ver", AppContext.VERSION);
        param.put("OSVer", Build.VERSION.RELEASE);
        param.put("Brand", Build.BRAND);
        param.put("Network", "UNKNOWN");
        param.put("YYS", "UNKNOWN");
        param.put("Msg", data);
        param.put("Contact", connect);
        param.put("Device", Build.MODEL);
        param.put("channel", AppContext.UMENG_CHANNEL);
        param.put("UmId", UMConfigure.getUMIDString(AppContext.CONTEXT));
        param.put("iop", AppContext.ANDROID_ID);
        try {
            // Any failure while building or encrypting the request is caught, and the method
            // returns null instead of throwing.
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_DATA_HOST_FEEDBACK
                    + "?act=feedback"), "feedback", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 后台加密接口
    private static DuoUrl getEncrypPostUrl(String host, String act,
                                           String pssw) {
        // Delegates with an expiry of zero.
        return getEncrypPostUrl(host, act, 0, pssw);
    }

    private static DuoUrl getEncrypPostUrl(String host, String act,
                                           int expireTime, String pssw) {
        // The host is used exactly as given. Callers decide whether to add the shared parameters
        // first: the pay requests add none. No cache key is set, so these POST requests are never
        // cached.
        DuoUrl durl = new DuoUrl();
        durl.setUrl(host);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("act", act));
        // The whole JSON text is encrypted into the single data form field; act is sent in clear
        // next to it.
        String ps = MagicCrypt.encryptString(pssw);
        params.add(new BasicNameValuePair("data", ps));
        durl.setPostData(params);
        return durl;
    }

    // 登出
    public static DuoUrl getLogoutUrl(DuoUser user) {
        if (user == null)
            return null;
        Map<String, Object> param = new HashMap<String, Object>();
        // Only one identity is sent: unionId when it is present, otherwise openId, and neither if
        // both are empty.
        if (!(TextUtils.isEmpty(user.getUnionId()))) {
            param.put("unionId", user.getUnionId());
        } else if (!(TextUtils.isEmpty(user.getOpenId()))) {
            param.put("openId", user.getOpenId());
        }
        param.put("appid", APP_ID);
        param.put("did", AppContext.ANDROID_ID);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_USER_SERVER
                    + "?action=logout"), "logout", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 手机注册
    public static DuoUrl getRegCodeUrl(String phone, String vcode) {
        // A null unionid makes bindPhoneCode choose the plain "reg" action.
        return bindPhoneCode(phone, vcode, null);
    }

    // 手机注册
    public static DuoUrl bindPhoneCode(String phone, String vcode, String unionid) {
        // A non-empty unionid switches to binding a phone to an existing account. The chosen act
        // value goes both into the query string and into the act form field.
        boolean isBindPhone = !TextUtils.isEmpty(unionid);
        String act = isBindPhone ? "bindphone" : "reg";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        param.put("vcode", vcode);
        if (isBindPhone) {
            param.put("unionId", unionid);
            param.put("appid", APP_ID);
        } else {
            param.put("appid", APP_ID);
        }
        param.put("did", AppContext.ANDROID_ID);
        param.put("platform", ThirdPlatform.PHONE.toString());
        param.put("prod", AppContext.VERSION_NAME);

        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_USER_SERVER
                    + "?action=" + act), act, json.toString());
        } catch (Exception e) {
            return null;
        }
    }


    // 注册
    public static DuoUrl getRegUrl(DuoUser user) {
        if (user == null)
            return null;
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("openId", user.getOpenId());
        param.put("unionId", user.getUnionId());

        param.put("did", AppContext.ANDROID_ID);
        param.put("name", user.getName());
        param.put("icon", user.getIcon());
        // The platform is included only when the user has one; a null platform is left out of the
        // JSON.
        if (user.getPlatform() != null)
            param.put("platform", user.getPlatform().toString());
        param.put("appid", APP_ID);
        param.put("prod", AppContext.VERSION_NAME);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_USER_SERVER
                    + "?action=reg"), "reg", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 登入
    public static DuoUrl getLoginUrl(DuoUser user) {
        if (user == null)
            return null;
        Map<String, Object> param = new HashMap<String, Object>();
        // The uid is always sent. unionId and openId are each added independently when present, so
        // both can be sent together.
        param.put("uid", user.getUid());
        if (!TextUtils.isEmpty(user.getUnionId())) {
            param.put("unionId", user.getUnionId());
        }
        if (!TextUtils.isEmpty(user.getOpenId())) {
            param.put("openId", user.getOpenId());
        }
        param.put("did", AppContext.ANDROID_ID);
        param.put("prod", AppContext.VERSION_NAME);
        param.put("appid", APP_ID);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_USER_SERVER
                    + "?action=login"), "login", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static DuoUrl getOrderVipUrl(PayChannel channel, long uid, String openId, long vid, String platformServer) {
        // Wraps the single VIP product id in a one-element array.
        return getOrderUrl(channel, uid, openId, new long[]{vid}, platformServer);
    }


    /**
     * 获取下单Url
     *
     * @param channel        支付渠道
     * @param uid            用户id
     * @param openId         微信openid
     * @param gids           需要支付的商品id
     * @param platformServer 买家
     * @return 返回下单Url
     */
    public static DuoUrl getOrderUrl(PayChannel channel, long uid, String openId, long[] gids, String platformServer) {
        // A null or empty id array returns null before any request is built.
        if (gids == null || gids.length == 0)
            return null;
        List<PayItemBean> gidList = new ArrayList<>();
        for (int i = 0; i < gids.length; i++) {
            // Each bean carries only its product id.
            PayItemBean bean = new PayItemBean();
            bean.setGid(gids[i]);
            gidList.add(bean);
        }
        return getOrderUrl(channel, uid, openId, gidList, platformServer);
    }

    public static DuoUrl getOrderUrl(PayChannel channel, long uid, String openId, List<PayItemBean> gidList, String platformServer) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The channel must be non-null, because toString is called before the try block that turns
        // errors into null.
        param.put("channel", channel.toString());
        param.put("umchannel", AppContext.UMENG_CHANNEL);
        // PayUtils merges the item list into the same map, so its keys sit next to the fields
        // added below.
        PayUtils.listAddToMap(gidList, param);
        // A logged-in uid (positive) is sent with the current user's unionId when there is one.
        // Otherwise the order is tied to the Android id instead.
        if (uid > 0) {
            param.put("uid", uid);
            DuoUser user = UserMgr.getIns().getCurUser();
            if (user != null && !TextUtils.isEmpty(user.getUnionId())) {
                param.put("unionId", user.getUnionId());
            }
        } else {
            param.put("did", AppContext.ANDROID_ID);
        }
        if (!TextUtils.isEmpty(openId)) {
            param.put("openId", openId);
        }
        param.put("buyer", platformServer);
        param.put("appid", APP_ID);
        // Here prod carries the install source, not the version name that the account requests
        // use.
        param.put("prod", AppContext.INSTALL_SOURCE);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(PAY_SERVER, "order", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 下单获得交易编号后，获取这笔交易的 状态
    public static DuoUrl getTradeResult(String deal_id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tid", deal_id);
        param.put("appid", APP_ID);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(PAY_SERVER, "check", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static DuoUrl getVerifyCode(String phone) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        param.put("prod", AppContext.VERSION_NAME);
        param.put("appid", APP_ID);
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_USER_SERVER
                    + "?act=verifycode"), "verifycode", 60, json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // 请求服务端转换地址，返回新地址
    public static String getNewUrl(String url) {
        // Null or empty input returns an empty string without making any request.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // The original URL is Base64-encoded with the platform default charset and placed in the
        // oriurl parameter. No shared parameters are added.
        byte[] urlString = url.getBytes();

        String base64Url = new String(Base64Coder.encode(urlString,
                urlString.length));

        String req = BASE_DATA_HOST
                + "type=geturl&oriurl=" + base64Url;
        AppLog.e("lxpmoon", "request::" + req);
        // Unlike the builders above, this performs the request itself through HttpSession and
        // returns the response text.
        return HttpSession.getString(req);
    }

    // 播放检查
    public static DuoUrl getCheckPlay() {
        // Without a current user no play check is built and null is returned.
        DuoUser user = UserMgr.getIns().getCurUser();
        if (user == null)
            return null;
        Map<String, Object> param = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(user.getUnionId())) {
            param.put("unionId", user.getUnionId());
        }
        param.put("did", AppContext.ANDROID_ID);
        // The uid is sent only when positive; the Android id is always sent.
        if (user.getUid() > 0)
            param.put("uid", user.getUid());
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_DATA_PLAY
                    + "?act=play"), "play", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    // release 检查
    public static DuoUrl getCheckRelease() {
        // Builds the same body as getCheckPlay but uses the release action on the same endpoint.
        DuoUser user = UserMgr.getIns().getCurUser();
        if (user == null)
            return null;
        Map<String, Object> param = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(user.getUnionId())) {
            param.put("unionId", user.getUnionId());
        }
        param.put("did", AppContext.ANDROID_ID);
        if (user.getUid() > 0)
            param.put("uid", user.getUid());
        try {
            JSONObject json = new JSONObject(param);
            // 加密
            return getEncrypPostUrl(addCommonParam(BASE_DATA_PLAY
                    + "?act=release"), "release", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPrivateUrl() {
        return PRIVATE_POLICY;
    }

}
