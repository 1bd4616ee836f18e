/*
 * Picks one storage root when the class loads and maps numeric directory IDs to paths under it.
 * The static block uses the app's internal files dir for the "xiaomi" channel, or when external
 * storage is unmounted and removable. Otherwise it tries the app's external files dir and falls
 * back to internal storage if that dir is null or MelnoDexHouse cannot be created in it. It
 * records which choice was made in root_path and inner_case for the analytics event. getDirectory
 * then builds paths from ROOT_PATH or HOME_PATH (root + MelnoDexHouse) without creating them.
 */
package com.melnodex.child.story4tv.base.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.base.io.DuoPath;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;

import java.io.File;

public class DirMgr {


  /**
   * IDs are not contiguous, and any value that getDirectory does not handle yields an empty
   * string.
   */
  public static final int DIR_ROOT = 0;//根目录
  public static final int DIR_LOG = 10;//日志目录
  public static final int DIR_DOWNLOAD = 2;//下载目录
  public static final int DIR_HTTPCACHE = 11;//xml缓存目录
  public static final int DIR_MVCACHE = 13;//MV缓存目录
  public static final int DIR_RECORD = 16;//录音功能目录
  public static final int DIR_IMG_CACHE = 18;
  public static final int DIR_GAME = 12;
  public static final int DIR_GAME_DOWNLOAD = 14;
  public static final int DIR_ACTIVE = 19;
  public static final int KWDIR_HOME = 1;// 下面几个目录都是在 根目录 / MelnoDexHouse / 下
  public static final int KWDIR_CACHE = 3;
  public static final int KWDIR_LYRIC = 4;
  public static final int KWDIR_PLAYLISTS = 5;
  public static final int KWDIR_CODECS = 6;
  public static final int KWDIR_PLAYCACHE = 7;
  public static final int KWDIR_CRASH = 8;
  public static final int KWDIR_AD = 9;
  public static final int DIR_SD_CARD = 15;
  public static final int DIR_TEMP = 17;

  public static String mSdcardPath;

  /**
   * Stays 0 when external storage is in use; only the internal-storage branches set it.
   */
  private static int inner_case = 0;//1:xiaomi, 2:外部目录不可用, 3:外存没有


  /**
   * Sends, for example, "inner_2" when the external dir was unusable, or just "ext" otherwise.
   */
  public static void sendUmEventUseInternal() {
    String path = (isUseInternalStorage() ?
        (root_path + "_" + inner_case) : root_path);
    UMengUtil.sendUMengEvent("use_internal_storage", path);
  }

  public static boolean isUseInternalStorage() {
    return TextUtils.equals(DirMgr.root_path, "inner");
  }

  private static boolean checkAbsolutePathValid(File rootPath) {
    // Creating MelnoDexHouse is the validity test itself: if mkdirs() fails, the caller falls back
    // to internal storage.
    File home = new File(DuoPath.join(rootPath.getAbsolutePath(), "MelnoDexHouse"));
    if (!home.exists()) {
      return home.mkdirs();
    }
    return true;
  }

  private static String ROOT_PATH = "";
  private static String HOME_PATH = "";

  /**
   * Every branch of the static block overwrites this with "inner" or "ext".
   */
  private static String root_path = "null";
  private static String SIG_FILE = ".sig";

  private static final String KEY_SEND_SD_PATH = "send_sd_path";

  static {
    File rootPath;
    Context ctx = App.getContext();
    // The channel check comes first, so this channel uses internal storage whatever the external
    // state is.
    if ("xiaomi".equals(AppContext.UMENG_CHANNEL)) {
      rootPath = ctx.getFilesDir();
      root_path = "inner";
      inner_case = 1;
    } else {
      boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
      boolean isRemovable = Environment.isExternalStorageRemovable();
      // Both conditions are needed: unmounted but non-removable storage still tries the external
      // dir, and it may reach the inner_case 2 fallback.
      if (!isMounted && isRemovable) {
        rootPath = ctx.getFilesDir();
        root_path = "inner";
        inner_case = 3;
      } else {
        rootPath = ctx.getExternalFilesDir(null);
        root_path = "ext";
        // getExternalFilesDir returns null when shared storage is unavailable, which sends the
        // code to the same fallback as a failed mkdirs.
        if (rootPath == null || !checkAbsolutePathValid(rootPath)) {
          //使用私有目录
          rootPath = ctx.getFilesDir();
          root_path = "inner";
          inner_case = 2;
        }
      }
    }
    // If no dir was obtained, ROOT_PATH and HOME_PATH keep their empty-string defaults.
    if (rootPath != null) {
      ROOT_PATH = rootPath.getAbsolutePath();
      HOME_PATH = DuoPath.join(ROOT_PATH, "MelnoDexHouse");
    }
  }

  public static boolean init() {
    // Stores the flag only on the first run; later calls leave the preference unchanged.
    if (!AppSPUtils.loadPrefBoolean(KEY_SEND_SD_PATH, false)) {
      AppSPUtils.savePrefBoolean(KEY_SEND_SD_PATH, true);
    }
    return ROOT_PATH != null;
  }

  /**
   * For example, DIR_LOG with ROOT_PATH "/r" gives "/r/MelnoDexHouse/log/". Unknown IDs give "".
   */
  public static String getDirectory(int dirID) {
    String dir;
    switch (dirID) {
      case DIR_ROOT:
        dir = ROOT_PATH;
        break;
      case DIR_DOWNLOAD:
        dir = DuoPath.join(HOME_PATH, "download");
        break;
      case DIR_LOG:
        dir = DuoPath.join(HOME_PATH, "log");
        break;
      case KWDIR_HOME:
        dir = HOME_PATH;
        break;
      case KWDIR_CACHE:
        dir = DuoPath.join(HOME_PATH, "cache");
        break;
      case KWDIR_LYRIC:
        dir = DuoPath.join(HOME_PATH, "lyrics");
        break;
      case KWDIR_PLAYLISTS:
        dir = DuoPath.join(HOME_PATH, "playlists");
        break;
      case KWDIR_CODECS:
        dir = DuoPath.join(HOME_PATH, "codecs");
        break;
      case KWDIR_PLAYCACHE:
        dir = DuoPath.join(HOME_PATH, "playcache");
        break;
      case KWDIR_CRASH:
        dir = DuoPath.join(HOME_PATH, "crash");
        break;
      case KWDIR_AD:
        dir = DuoPath.join(HOME_PATH, "ad");
        break;
      case DIR_HTTPCACHE:
        dir = DuoPath.join(HOME_PATH, "xml");
        break;
      // Resolves to the same "cache" folder as KWDIR_CACHE.
      case DIR_MVCACHE:
        dir = DuoPath.join(HOME_PATH, "cache");
        break;
      case DIR_SD_CARD:
        // Can be null when storage is not mounted; the check below treats null as empty and
        // returns it unchanged.
        dir = getSDCardPath();
        break;
      case DIR_TEMP:
        dir = DuoPath.join(HOME_PATH, "temp");
        break;
      case DIR_IMG_CACHE:
        dir = DuoPath.join(HOME_PATH, "cache", "img");
        break;
      case DIR_ACTIVE: {
        // Unlike the others, this one sits under ROOT_PATH, beside MelnoDexHouse rather than
        // inside it.
        dir = DuoPath.join(ROOT_PATH, "MelnoDexGame", "active");
      }
      break;
      case DIR_RECORD: {
        dir = DuoPath.join(HOME_PATH, "record");
      }
      break;
      case DIR_GAME: {
        dir = DuoPath.join(HOME_PATH, "gamesv4");
      }
      break;
      case DIR_GAME_DOWNLOAD: {
        dir = DuoPath.join(HOME_PATH, "gamesv4", "download");
      }
      break;
      default:
        dir = "";
        break;
    }
    // The trailing separator lets callers append a file name directly.
    if (!TextUtils.isEmpty(dir) && !dir.endsWith(File.separator)) {
      dir += File.separator;
    }

    return dir;
  }

  /**
   * Caches the first mounted result, and retries on each call while storage is unmounted.
   */
  private static String getSDCardPath() {
    if (mSdcardPath == null) {
      String sdpath = Environment.getExternalStorageState();
      if (sdpath.equals(Environment.MEDIA_MOUNTED)) {
        File sdfileDir = Environment.getExternalStorageDirectory();
        if (sdfileDir != null) {
          mSdcardPath = sdfileDir.toString();
        }
      }
    }
    return mSdcardPath;
  }

}
