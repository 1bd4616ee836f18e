package com.melnodex.child.story4tv.view.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.view.provider.HotFileProvider;

import java.io.File;

public class CommonUtil {

    /**
     * Hands the apk at path to the system installer. From Android 7 the file goes out as a content
     * Uri of HotFileProvider, readable by the installer.
     */
    public static void installPackage(String path) {
        Context context = App.getContext();
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, HotFileProvider.AUTHORITIES, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.e("CommonUtil", e);
        }
    }
}
