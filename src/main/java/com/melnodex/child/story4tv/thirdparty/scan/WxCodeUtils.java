/*
 * Runs a QR-code login with WeChat on a device that cannot run the WeChat app. login fetches an
 * SDK ticket from the app's server, signs it, and hands the signature to the SDK's DiffDevOAuth,
 * whose listener shows the QR image and reports scan progress to UMeng. On success, the auth code
 * is exchanged for an access token and openid, then for the user's profile, which UserMgr uses to
 * finish login. cancel detaches the SDK object that login used.
 */
package com.melnodex.child.story4tv.thirdparty.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.util.PlatformId;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.utils.JsonUtils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WxCodeUtils {
    public static void login(ImageView iv, IAction<DuoUser> action) {
        // The ticket arrives asynchronously, and the second callback argument is ignored here.
        getTicket((ticket, param) -> {
            String timestamp = System.currentTimeMillis() + "";
            // The keys are in alphabetical order. The nonce and timestamp in this string must be
            // the same values later passed to auth, or the signature will not match what the SDK
            // checks.
            String sign = String.format(Locale.getDefault(), "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s"
                    , PlatformId.WeiXin.AppId
                    , "melnodex"
                    , ticket
                    , timestamp
            );
            String signature = getSha1(sign);
            AppLog.e("TAG", "signature: " + signature);
            DiffDevOAuthFactory.getDiffDevOAuth().auth(PlatformId.WeiXin.AppId
                    , "snsapi_userinfo", "melnodex", timestamp, signature, new OAuthListener() {
                        @Override
                        public void onAuthGotQrcode(String path, byte[] imgBuf) {
                            AppLog.e("TAG", "获取时间3");
                            AppLog.e("TAG", "onAuthGotQrcode()");
                            // imgBuf is the encoded QR picture; it is decoded and put straight
                            // into the caller's ImageView.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
                            iv.setImageBitmap(bitmap);
                            Map<String, String> map = new HashMap<>();
                            map.put("scan", "onAuthGotQrcode");
                            UMengUtil.sendUMengEvent("wx_scan_code", map);
                        }

                        @Override
                        public void onQrcodeScanned() {
                            AppLog.e("TAG", "onQrcodeScanned()");
                            Map<String, String> map = new HashMap<>();
                            map.put("scan", "onQrcodeScanned");
                            UMengUtil.sendUMengEvent("wx_scan_code", map);
                        }

                        @Override
                        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                            AppLog.e("TAG", "onAuthFinish() " + errCode + " s:" + authCode);
                            // The error codes are compared by numeric value, and only the OK code
                            // goes on to the token exchange.
                            if (errCode.getCode() == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
                                ToastUtils.showToast("登录成功了");
                                Map<String, String> map = new HashMap<>();
                                map.put("scan", "onAuthFinish");
                                UMengUtil.sendUMengEvent("wx_scan_code", map);
                                doGetUserInfo(authCode, action);
                            } else {
                                ToastUtils.showToast("登录失败了");
                            }
                        }
                    });
            // The IAction lambda must return a value, and its result is not used.
            return null;
        });

    }

    private static void getTicket(IAction<String> action) {
        AppLog.e("TAG", "获取时间1");
        DuoUrl url = UrlManager.getWxTicket();
        RequestPovider.byJson().asyncGet(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                // A null body or an empty ticket ends the flow silently; only a failed request
                // shows the error toast.
                if (data == null) return;
                String ticket = JsonUtils.getString(data, "ticket", "");
                if(TextUtils.isEmpty(ticket))
                    return;
                AppLog.e("TAG", "获取时间2");
                action.work(ticket, null);
            }
        }, re->{
            ToastUtils.showToast(AppContext.getString(R.string.wx_scancode_error));
        });
    }

    @Deprecated
    private static void doGetUserInfo(String code, IAction<DuoUser> action) {
        DuoUrl url = new DuoUrl();
        // First of two chained requests: the auth code is swapped for an access token and an
        // openid.
        url.setUrl(String.format(Locale.getDefault(), "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code"
                , PlatformId.WeiXin.AppId, PlatformId.WeiXin.AppSecret, code));

        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jo) {
                AppLog.e("TAG", "token response:" + (jo != null));
                String token = JsonUtils.getString(jo, "access_token", "");
                String openid = JsonUtils.getString(jo, "openid", "");
                // The profile request is sent only when both values are present, and either
                // missing one shows the user-info error toast.
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
                    ToastUtils.showToast(AppContext.getString(R.string.wx_scancode_error_userinfo));
                    return;
                }
                DuoUrl url = new DuoUrl();
                url.setUrl(String.format(Locale.getDefault(), "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s"
                        , token, openid));
                RequestPovider.byJson().asyncGet(url, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jo) {
                        AppLog.e("TAG", "用户信息 response:" + jo);
                        // These values come from the profile response, whose openid shadows the
                        // one from the token step.
                        String openid = JsonUtils.getString(jo, "openid", "");
                        String unionid = JsonUtils.getString(jo, "unionid", "");
                        String nickname = JsonUtils.getString(jo, "nickname", "");
                        String iconUrl = JsonUtils.getString(jo, "headimgurl", "");
                        int sex = JsonUtils.getInt(jo, "sex", 0);
                        // The numeric sex field is passed on as a string, and a missing field
                        // becomes "0".
                        UserMgr.getIns().loginWxCode(openid, unionid, nickname, "" + sex, iconUrl, action);
                    }
                }, re-> {
                    ToastUtils.showToast(AppContext.getString(R.string.wx_scancode_error_userinfo));
                });
            }
        }, re -> {
            ToastUtils.showToast(AppContext.getString(R.string.wx_scancode_error_userinfo));
        });
    }

    private static String getSha1(final String strs) {
        try {
            // getBytes uses the platform default charset, and SHA-1 yields 20 bytes, which become
            // 40 hex characters.
            MessageDigest digest = MessageDigest.getInstance("sha1");
            digest.update(strs.getBytes());
            return bytes2Hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable; the caller then receives this fixed text instead
        // of a hash.
        return "getSha1 failed";
    }

    /**
     * 转换为小写十六进制字符串
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF keeps the value from being sign-extended: a byte of -1 gives "ff",
            // not "ffffffff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Single-digit values get a leading zero, so a byte of 10 gives "a", which becomes
            // "0a", and every byte takes exactly two characters.
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    public static void cancel() {
        // Uses the same factory instance that login authorized with, so a screen closing mid-login
        // can abandon the pending QR authorization.
        DiffDevOAuthFactory.getDiffDevOAuth().detach();
    }
}
