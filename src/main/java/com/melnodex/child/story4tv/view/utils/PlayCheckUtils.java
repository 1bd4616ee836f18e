/*
 * Runs a server check before VIP playback and a release call afterwards, both as encrypted JSON
 * POSTs. checkPlay calls onSuc whenever it cannot or need not check: no network, no user, not VIP,
 * or a failed request. It calls onFail only for a nonzero result code. showDialog is the UI for
 * onFail and offers a re-login path when the code meant logout. release skips non-VIP users the
 * same way checkPlay does.
 */
package com.melnodex.child.story4tv.view.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.child.story4tv.view.widget.DuoTvDialog;
import com.melnodex.core.delegate.ISimpleCallback;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.StateListDrawableFactory;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;

import org.json.JSONObject;

/**
 * VIP 用户的播放校验
 */
public class PlayCheckUtils {

    public static final String PARAM_PLAY_CHECK = "isPlayCheck";

    /**
     * CHECK_TIME_INTERVER below is computed once when the class loads: 9 * 60 * 1000 = 540,000 ms,
     * or 30,000 ms if this flag starts true. Changing the flag later does not change it.
     */
    public static boolean IS_TEST_PLAY_CHECK = false;
    // 9 分钟一次
    public static int CHECK_TIME_INTERVER = IS_TEST_PLAY_CHECK ? 30 * 1000 : 9 * 60 * 1000;

    public static void checkPlay(final OnCheckListener listener) {
        // With no network the check is skipped and playback is allowed.
        boolean isNetOn = NetworkStateUtil.isNetworkAvaliable();
        if (!isNetOn) {
            if (listener != null) {
                listener.onSuc();
            }
            return;
        }
        if (UserMgr.getIns().getCurUser() == null
                || !UserMgr.getIns().isVip()) {
            if (IS_TEST_PLAY_CHECK) {
                ToastUtils.showToast("用户不是vip，不检查");
            }
            if (listener != null) {
                listener.onSuc();
            }
            return;
        }
        DuoUrl url = UrlManager.getCheckPlay();
        RequestPovider.byEncrypJson().asyncPost(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                if (IS_TEST_PLAY_CHECK) {
                    ToastUtils.showToast("反馈成功:" + result);
                }
                AppLog.e("TAG", "checkPlay:" + result);
                // With a null listener the result is only logged, and the logout on code 1001 does
                // not happen.
                if (listener != null) {
                    // A missing code defaults to 0 and so counts as success. Code 1001 logs the
                    // user out before onFail(true), and any other nonzero code gives
                    // onFail(false).
                    int code = JsonUtils.getInt(result, "code", 0);
                    if (code == 0) {
                        listener.onSuc();
                        return;
                    }
                    boolean isLogout = (code == 1001);
                    if (isLogout) {
                        UserMgr.getIns().logout(MainActivity.Instance);
                    }
                    listener.onFail(isLogout);
                }
            }
        }, re -> {
            // A failed request lets playback go on rather than blocking it.
            if (listener != null) {
                listener.onSuc();
            }
        }, true);
    }


    public static void release() {
        // Only VIP users get a release call; its result is only logged and request errors are
        // ignored.
        if (UserMgr.getIns().getCurUser() == null
                || !UserMgr.getIns().isVip()) {
            return;
        }
        DuoUrl url = UrlManager.getCheckRelease();
        RequestPovider.byEncrypJson().asyncPost(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                if (IS_TEST_PLAY_CHECK) {
                    ToastUtils.showToast("释放成功:" + result);
                }
                AppLog.e("TAG", "释放成功:" + result);
            }
        }, re -> {

        }, true);
    }


    public static void showDialog(Activity activity, boolean isLogout, ISimpleCallback listener) {
        DuoTvDialog ins = DuoTvDialog.Ins;
        // isLogout picks which string resource becomes the message text.
        String content = App.getContext().getResources().getString(isLogout ? R.string.play_check_hint_logout : R.string.play_check_hint);
        String ok = "确定";
        // The confirm button runs listener.work in both dialog variants.
        DuoDlgBtnConfig config = new DuoDlgBtnConfig(ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.work();
                }
            }
        }, StateListDrawableFactory.getStateListDrawable(activity, "bg_btn_ok"));
        if (isLogout) {
            String reLoginStr = "重新登录";
            // The re-login button restarts MainActivity in a new task with PARAM_PLAY_CHECK set to
            // true, then also runs listener.work.
            DuoDlgBtnConfig cancleConfig = new DuoDlgBtnConfig(reLoginStr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 带上播放校验标记重新进入主页面
                    Intent intent = new Intent(App.getContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(PARAM_PLAY_CHECK, true);
                    App.getContext().startActivity(intent);
                    if (listener != null) {
                        listener.work();
                    }
                }
            }, StateListDrawableFactory.getStateListDrawable(activity, "bg_btn_cancel"));
            ins.showDlg(activity, "", content, config, cancleConfig);
        } else {
            ins.showDlg(activity, "", content, config);
        }

    }

    /**
     * Callback for checkPlay. onFail's flag tells whether the user has already been logged out,
     * and callers pass it to showDialog as isLogout.
     */
    public interface OnCheckListener {
        void onSuc();

        void onFail(boolean isLogout);
    }
}
