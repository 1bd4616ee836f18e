/*
 * Checks whether the device is ready before an operation. check takes a bit mask of DEVICE_CHECK_
 * flags and runs the SD card and network tests it selects. It shows a toast for each test that
 * fails and returns the failed flags OR-ed together, so 0 means every selected test passed.
 */
package com.melnodex.base.utils;

import android.os.Environment;

import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.core.data.DuoConstants;

/**
 * @描述： 硬件设备检查
 */

public class DeviceUtils {

    public static final int DEVICE_CHECK_SD = 0x01; // 检查sd卡
    public static final int DEVICE_CHECK_NETWORK = 0x02; // 检查网络连接状态
    public static final int DEVICE_CHECK_IP = 0x04; // 检查ip地址

    /**
     * 判断SD卡是否可用
     *
     * @return true：可用 false：不可用
     */
    public static boolean getSDstatus() {
        String mounted = Environment.getExternalStorageState();
        return mounted != null && mounted.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 检查SD卡，网络，
     *
     * @param type DEVICE_CHECK_...
     */
    public static int check(int type) {
        // Only the SD and network bits are tested, so a type of DEVICE_CHECK_IP alone returns 0.
        // Example: type 3 with no SD card but a working network returns 1 and shows one toast.
        int err = 0;
        if ((type & DEVICE_CHECK_SD) != 0) {
            err |= CheckSD();
        }
        if ((type & DEVICE_CHECK_NETWORK) != 0) {
            err |= CheckNetwork();
        }
        return err;
    }

    private static int CheckSD() {
        if (!getSDstatus()) {
            ToastUtils.showToast(DuoConstants.Tips.TIP_NO_SDCARD_PLAY);
            return DEVICE_CHECK_SD;
        }
        return 0;
    }

    private static int CheckNetwork() {
        if (!NetworkStateUtil.isNetworkAvaliable()) {
            ToastUtils.showLongToast(DuoConstants.Tips.TIP_NO_NETWORD);
            return DEVICE_CHECK_NETWORK;
        }
        return 0;
    }


}
