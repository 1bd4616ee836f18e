/*
 * Wraps the Universal Image Loader singleton: init configures it and builds the default display
 * options, and every display and load call afterwards goes through it. The four short displayImage
 * overloads pass into the five-argument version. That version sets a fallback drawable on the view
 * when the URL is missing and otherwise hands the request to the loader. getDetailOption builds
 * option sets and caches the single-argument variant by drawable id, while pause and resume
 * forward to the loader. init must run before any other call, since the loader needs its
 * configuration and mDefaultOptions stays null until then.
 */
package com.melnodex.child.story4tv.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.melnodex.child.story4tv.R;
import com.melnodex.core.utils.StringUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {

    /**
     * Memory cache cap: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int TEN_MB = 10 * 1024 * 1024;
    private static final int POOL_SIZE = 3;
    private static DisplayImageOptions mDefaultOptions;
    /**
     * Cache for getDetailOption(int), keyed by drawable resource id, so each id builds its option
     * set only once per process.
     */
    private static SparseArray<DisplayImageOptions> optionArray = new SparseArray<>();


    public static void init(Context context) {

        // Thread priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal. LIFO order makes the most
        // recently requested image load first, and MD5 file names keep disk cache entries one per
        // URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                // 构建实例
                .Builder(context)
                // 线程池内加载的数量
                .threadPoolSize(POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 内存缓存的最大尺寸
                .memoryCacheSize(TEN_MB)
                // 同一图片不在内存中缓存多种尺寸
                .denyCacheImageMultipleSizesInMemory()
                // 设置sd内缓存文件名设置
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                // 设置加载显示图片队列进程
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // DisplayImageOptions是用于设置图片显示的类
        mDefaultOptions = new DisplayImageOptions.Builder()
                // 是否在内存和磁盘中缓存图片
                .cacheInMemory(true).cacheOnDisk(true)
                // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.default_video_item)
                .displayer(new FadeInBitmapDisplayer(1500))//是否图片加载好后渐入的动画时间
                .build();
    }

    /**
     * Prefetches an image into the loader's caches without a target view.
     */
    public static void loadImg(String imgUrl) {
        loadImg(imgUrl, null);
    }

    public static void loadImg(String imgUrl, ImageLoadingListener listener) {
        // A null or empty URL returns with no request made and no listener callback.
        if (StringUtil.isNullOrEmpty(imgUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImage(imgUrl, listener);
    }

    public static void displayImage(String imgUrl, ImageView ivCover) {
        displayImage(imgUrl, ivCover, mDefaultOptions, R.drawable.default_video_item, null);
    }

    public static void displayImage(String imgUrl, ImageView ivCover, DisplayImageOptions option) {
        displayImage(imgUrl, ivCover, option, R.drawable.default_video_item, null);
    }

    /**
     * Uses the cached option set for defaultImg, so that drawable shows both while loading and on
     * failure.
     */
    public static void displayImage(String imgUrl, ImageView ivCover, int defaultImg) {
        displayImage(imgUrl, ivCover, getDetailOption(defaultImg), defaultImg, null);
    }

    public static void displayImage(final String imgUrl, final ImageView ivCover, ImageLoadingListener listener) {
        displayImage(imgUrl, ivCover, mDefaultOptions, R.drawable.default_video_item, listener);
    }

    public static void displayImage(final String imgUrl, final ImageView ivCover, DisplayImageOptions option, int defaultImg, ImageLoadingListener listener) {
        // A null view ends the call with nothing shown or requested.
        if (ivCover == null) {
            return;
        }
        // The literal string "null" also counts as missing, so the fallback drawable is set
        // directly without going through the loader.
        if (StringUtil.isNullOrEmpty(imgUrl) || "null".equals(imgUrl)) {
            ivCover.setImageResource(defaultImg);
        } else {
            // Anything thrown by the loader is caught and dropped, leaving the view as it was.
            try {
                ImageLoader.getInstance().displayImage(imgUrl, ivCover, option, listener);
            } catch (Throwable throwable) {
            }
        }
    }

    public static void pause() {
        ImageLoader.getInstance().pause();
    }

    public static void resume() {
        ImageLoader.getInstance().resume();
    }

    public DisplayImageOptions getDetailOption() {
        return getDetailOption(R.drawable.default_video_item);
    }

    public static DisplayImageOptions getDetailOption(int defaultIconRid) {
        // Returns the stored set if this id was built before. Otherwise it builds one with the
        // drawable for loading and failure, a 1500 ms fade-in and both caches on, then stores it.
        if (optionArray.get(defaultIconRid) != null) {
            return optionArray.get(defaultIconRid);
        }
        DisplayImageOptions option = new DisplayImageOptions.Builder().
                // 设置图片加载或解码过程中发生错误显示的图片
                        showImageOnFail(defaultIconRid)
                // 设置图片下载期间显示的图片
                .showImageOnLoading(defaultIconRid)
                        // 是否在内存和磁盘中缓存图片
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(1500))//是否图片加载好后渐入的动画时间
                .build();
        optionArray.append(defaultIconRid, option);
        return option;
    }

    /**
     * 获取圆角图片的配置函数
     *
     * @param defaultIconRid 默认图标资源id
     * @param rco            大于0时使用圆角
     */
    public static DisplayImageOptions getDetailOption(int defaultIconRid,
                                                      int rco) {
        return getDetailOption(defaultIconRid, rco, true, true);
    }

    public static DisplayImageOptions getDetailOption(int defaultIconRid,
                                                      int rco, boolean onDisk, boolean onMemory) {
        // Unlike the single-argument overload, these sets are built fresh on every call and never
        // cached. They set only the empty-URI drawable and decode as RGB_565.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultIconRid);
        // Any positive rco gives the same fixed corner radius of 8. Zero or negative keeps the
        // default displayer.
        if (rco > 0) {
            builder.displayer(new RoundedBitmapDisplayer(8));
        }
        builder.cacheOnDisk(onDisk);
        builder.cacheInMemory(onMemory);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * Maps 29 to ic_erge_coll and 27 to ic_story_coll; any other value returns 0, which is not a
     * drawable id.
     */
    public static int getImageRes(int next_cat, boolean ever) {
        int res = 0;
        if (next_cat == 29) {
            res = R.drawable.ic_erge_coll;
        } else if (next_cat == 27) {
            res = R.drawable.ic_story_coll;
        }
        return res;
    }
}
