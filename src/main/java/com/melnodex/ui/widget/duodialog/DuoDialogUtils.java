/*
 * A shared helper that drives a single DuoDialog found in an activity's view tree. Ins binds the
 * dialog by view id and returns the one static instance, so the last activity passed to Ins
 * decides which dialog every later call acts on. showDialog sizes, fills and shows the dialog, but
 * only when it is bound and not already visible. The remaining methods hide it or report whether
 * it is showing.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;

import com.melnodex.base.DuoApp;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DensityUtils;

public class DuoDialogUtils {
    private static final String TAG = "DuoDialogUtils";

    /**
     * Created eagerly and never replaced. Only _dialog changes, and that happens on each Ins call.
     */
    private static DuoDialogUtils _ins = new DuoDialogUtils();

    public void showDialog(String title, String msg, DuoDlgBtnConfig... configs) {
        // The defaults are 300 wide and 230 high. The longer overload converts them with dip2px
        // before use.
        this.showDialog(title, msg, 300, 230, configs);
    }

    public void showDialog(String title, String msg, float wpx, float hpx,
            DuoDlgBtnConfig... configs) {
        if (_dialog == null) {
            AppLog.e(TAG, "dialog view not bound");
            return;
        }
        // A dialog already on screen is left untouched, and the new request is only logged.
        if (_dialog.isVisible()) {
            AppLog.e(TAG, "对话框不允许重叠，先取消上一个对话框");
            return;
        }

        // setPanelSize takes height first, so hpx and wpx are passed in that swapped order.
        _dialog.setPanelSize(DensityUtils.dip2px(DuoApp.getApp(), hpx), DensityUtils.dip2px(DuoApp.getApp(), wpx));
        _dialog.setTitle(title);
        _dialog.setContent(msg);
        _dialog.setBtn(configs);
        _dialog.show();
    }

    public void hideDialog() {
        if (isShowingDlg()) {
            _dialog.hide();
        }
    }

    /**
     * Returns true when a visible dialog was hidden, meaning the back press was consumed.
     * Otherwise it returns false so the caller can handle the key itself.
     */
    public boolean onBackKey() {
        if (_dialog != null && _dialog.isVisible()) {
            _dialog.hide();
            return true;
        }
        return false;
    }

    public boolean isShowingDlg() {
        return _dialog != null && _dialog.isVisible();
    }

    private DuoDialog _dialog;

    /**
     * If the id is absent, findViewById gives null and the helper becomes unbound, so showDialog
     * only logs an error until a later successful Ins call.
     */
    public static DuoDialogUtils Ins(Activity act, int id) {
        _ins._dialog = (DuoDialog) act.findViewById(id);
        return _ins;
    }
}
