/*
 * Carries one content item or directory through the app: ids, display text, media URLs, download
 * progress and the paid flags that BeanUtils.filterIsOk reads. It moves between components in
 * three ways: as a Parcelable through writeToParcel and the Parcel constructor, as a Bundle
 * through toBundle and getBeanFmBundle, and as a reflective shallow copy. Playback picks a stream
 * from mVideoInfos, taking the first entry with a quality code of at most 2 and a non-empty URL.
 * When no entry qualifies it falls back to getPlayUrl, which decrypts mUrl for vip items and
 * caches the result in mEncrypUrl.
 */
package com.melnodex.child.story4tv.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.base.utils.MagicCrypt;
import com.melnodex.child.story4tv.download.DownloadState;
import com.melnodex.child.story4tv.gson.VideoInfo;
import com.melnodex.child.story4tv.media.PlayEvent;
import com.melnodex.core.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CommonBean implements Parcelable {
    public int mPid;
    public int mRid;
    public String mName;
    public String mPname;
    public String mArtist = "";
    public String mUrl;
    public String mSummary;
    public int mDuration;
    public long mPlayCount;
    public int mChildCount;

    public ResType mChildType;
    public ResType mResType;

    /**
     * Request type, set by the Builder's setRequestType or the four-argument constructor, and
     * carried through both the Parcel and the Bundle.
     */
    public int mMethod;
    public String mThirdPartyId;
    public boolean mIsFavorite;

    // 控制页显示状态
    public boolean mIsError;
    public boolean mIsPlaying;

    public String mFormat;
    public String mCachePath;
    public String mFilePath;
    /**
     * Every constructor starts from this initializer. The Parcel form does not carry the field, so
     * an unparcelled bean has this default. The Bundle form stores its toString and parses it
     * back.
     */
    public SourceType mResSrc = SourceType.Melnodex;

    public String mImgUrl;
    public String mImgVUrl;
    public String mImgHUrl;
    public String mNavPic;
    public String mStartPic;
    public int mFileSize;
    public long mDownloadSize;
    public int mDlProgress;

    // 目录或专辑显示状态
    public int mAllDloadItemCount;
    public int mDloadedItemCount;
    public int mAlbumId;
    public DownloadState mDownloadState = DownloadState.Null;

    // 某些单独标识
    public int vip;
    /**
     * vip, vipfree and buytype are read together by BeanUtils.filterIsOk, and any vip above 0 also
     * makes getPlayUrl decrypt mUrl.
     */
    public int vipfree;
    public int buytype;
    public int mTags;

    public String mFrPath;// 来源页面的地址信息
    public int mRootId;//来源的根目录编号

    public String mCreateYear;
    public String mArea;
    public String mLang;
    public String mScore;

    public boolean isEnd;
    public int mChildNum;
    public String mDesc;

    /**
     * Searched in list order by getPlayData and both getPlayInfo forms. The Parcel and Bundle
     * readers replace this empty list with whatever they read, and a Bundle without the plist key
     * gives null.
     */
    public ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();

    public CommonBean() {
    }

    /**
     * Fluent builder. build copies only the rid, the request type (into mMethod), the title (into
     * mName, an empty string when never set), the root id and the source path into a new bean.
     */
    public static class Builder {
        private long mUid;
        private int mRid;
        private String mTitle = "";
        private int mRequestType;
        private int mViewStyle;
        private int mRootId;
        private String mFrmPath;

        public Builder setUid(long uid) {
            mUid = uid;
            return this;
        }

        public Builder setRid(int rid) {
            mRid = rid;
            return this;
        }

        public Builder setRequestType(int type) {
            mRequestType = type;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setViewStyle(int style) {
            mViewStyle = style;
            return this;
        }

        public Builder setRootId(int rootId) {
            mRootId = rootId;
            return this;
        }

        public Builder setFrmPath(String frmPath) {
            mFrmPath = frmPath;
            return this;
        }

        public CommonBean build() {
            CommonBean bean = new CommonBean();
            bean.mRid = mRid;
            bean.mMethod = mRequestType;
            bean.mName = mTitle;
            bean.mRootId = mRootId;
            bean.mFrPath = mFrmPath;
            return bean;
        }
    }

    public CommonBean(int rid, int RequestType, String title, String searchkey) {
        mRid = rid;
        mMethod = RequestType;
        mName = title;
        mIsFavorite = false;
    }

    public CommonBean(int rid, String title) {
        mRid = rid;
        mName = title;
        mIsFavorite = false;
    }

    /**
     * Not carried by the Parcel or Bundle forms, so a restored bean has no listener. copy does
     * share it, because it is a public field.
     */
    public PlayEvent.DownladListener listener;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must go
     * at the same position in the other, or every later read shifts. mChildType, mResType,
     * mImgVUrl, mImgHUrl, mAlbumId and mDownloadState are not carried and keep their defaults.
     */
    protected CommonBean(Parcel in) {
        mPid = in.readInt();
        mRid = in.readInt();
        mName = in.readString();
        mPname = in.readString();
        mArtist = in.readString();
        mUrl = in.readString();
        mSummary = in.readString();
        mDuration = in.readInt();
        mPlayCount = in.readLong();
        mChildCount = in.readInt();
        mMethod = in.readInt();
        mThirdPartyId = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        mIsFavorite = in.readByte() != 0;
        mIsError = in.readByte() != 0;
        mIsPlaying = in.readByte() != 0;
        mFormat = in.readString();
        mCachePath = in.readString();
        mFilePath = in.readString();
        mImgUrl = in.readString();
        mFileSize = in.readInt();
        mDownloadSize = in.readLong();
        mDlProgress = in.readInt();
        mAllDloadItemCount = in.readInt();
        mDloadedItemCount = in.readInt();
        vip = in.readInt();
        vipfree = in.readInt();
        buytype = in.readInt();
        mTags = in.readInt();
        mFrPath = in.readString();
        mRootId = in.readInt();
        mCreateYear = in.readString();
        mArea = in.readString();
        mLang = in.readString();
        mScore = in.readString();
        isEnd = in.readByte() != 0;
        mChildNum = in.readInt();
        mDesc = in.readString();
        // Replaces the initializer's empty list with a new list built from the parcel, or null if
        // a null list was written.
        mVideoInfos = in.createTypedArrayList(VideoInfo.CREATOR);
        // mTrail and mEncrypUrl come last, so the cached decrypted URL survives parcelling and
        // getPlayUrl will not decrypt again.
        mTrail = in.readString();
        mEncrypUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPid);
        dest.writeInt(mRid);
        dest.writeString(mName);
        dest.writeString(mPname);
        dest.writeString(mArtist);
        dest.writeString(mUrl);
        dest.writeString(mSummary);
        dest.writeInt(mDuration);
        dest.writeLong(mPlayCount);
        dest.writeInt(mChildCount);
        dest.writeInt(mMethod);
        dest.writeString(mThirdPartyId);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
        dest.writeByte((byte) (mIsError ? 1 : 0));
        dest.writeByte((byte) (mIsPlaying ? 1 : 0));
        dest.writeString(mFormat);
        dest.writeString(mCachePath);
        dest.writeString(mFilePath);
        dest.writeString(mImgUrl);
        dest.writeInt(mFileSize);
        dest.writeLong(mDownloadSize);
        dest.writeInt(mDlProgress);
        dest.writeInt(mAllDloadItemCount);
        dest.writeInt(mDloadedItemCount);
        dest.writeInt(vip);
        dest.writeInt(vipfree);
        dest.writeInt(buytype);
        dest.writeInt(mTags);
        dest.writeString(mFrPath);
        dest.writeInt(mRootId);
        dest.writeString(mCreateYear);
        dest.writeString(mArea);
        dest.writeString(mLang);
        dest.writeString(mScore);
        dest.writeByte((byte) (isEnd ? 1 : 0));
        dest.writeInt(mChildNum);
        dest.writeString(mDesc);
        dest.writeTypedList(mVideoInfos);
        dest.writeString(mTrail);
        dest.writeString(mEncrypUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a bean through the protected Parcel constructor.
     */
    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };

    /**
     * Delegates with a null path and root id 0, so it sets mRootId to 0 and leaves mFrPath
     * unchanged.
     */
    public Bundle toBundle() {
        return toBundle(null, 0);
    }

    //传进来了根目录的id
    public Bundle toBundle(String fmPath, int rootId) {
        // Changes this bean as a side effect: mFrPath takes fmPath only when it is empty, and
        // mRootId is always replaced by rootId.
        Bundle args = new Bundle();
        args.putInt("Rid", mRid);
        args.putInt("Pid", mPid);
        args.putString("pName", mPname);
        args.putString("Title", mName);
        args.putString("Img", mImgUrl);
        if (mResSrc != null)
            args.putString("Source", mResSrc.toString());
        if (StringUtil.isNullOrEmpty(mFrPath)) {
            mFrPath = fmPath;
        }
        mRootId = rootId;
        args.putInt("RootId", rootId);
        args.putString("FrmPath", mFrPath);
        args.putString("ThirdPartyId", mThirdPartyId);
        args.putString("url", mUrl);
        args.putString("Format", mFormat);
        args.putInt("FileSize", mFileSize);
        args.putInt("Vip", vip);
        args.putInt("Vipfree", vipfree);
        args.putInt("Buytype", buytype);
        args.putInt("Tags", mTags);
        // mArtist, mSummary, mDuration, mEncrypUrl, mTrail and the display-state fields are not
        // put here, so they are lost on the Bundle route.
        args.putParcelableArrayList("plist", mVideoInfos);

        args.putInt("Method", mMethod);
        return args;
    }

    /**
     * Inverse of toBundle. Missing int keys read as 0 and missing strings as null. Any Throwable
     * while reading yields null instead of a partly filled bean.
     */
    public static CommonBean getBeanFmBundle(Bundle args) {
        if (args == null)
            return null;
        try {
            int rid = args.getInt("Rid");
            String title = args.getString("Title");
            CommonBean item = new CommonBean(rid, title);
            item.mFrPath = args.getString("FrmPath");
            item.mRootId = args.getInt("RootId");
            item.mResSrc = SourceType.parse(args.getString("Source"));
            item.mPid = args.getInt("Pid");
            item.mPname = args.getString("pName");
            item.mImgUrl = args.getString("Img");
            item.mThirdPartyId = args.getString("ThirdPartyId");
            item.mUrl = args.getString("url");
            item.mFormat = args.getString("Format");
            item.mFileSize = args.getInt("FileSize");
            item.vip = args.getInt("Vip");
            item.vipfree = args.getInt("Vipfree");
            item.buytype = args.getInt("Buytype");
            item.mTags = args.getInt("Tags");
            item.mVideoInfos = args.getParcelableArrayList("plist");

            item.mMethod = args.getInt("Method");
            return item;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Shallow copy by reflection over the public fields of the runtime class, so references such
     * as mVideoInfos and listener are shared. The result is always a plain CommonBean. For a
     * subclass such as RecentBean, setting a subclass-only field throws IllegalArgumentException,
     * which is caught and printed, and that field is left out.
     */
    public static CommonBean copy(CommonBean bean) {
        if (bean == null)
            return null;
        CommonBean ret = new CommonBean();
        for (Field field : bean.getClass().getFields()) {
            field.setAccessible(true);
            try {
                field.set(ret, field.get(bean));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the quality code of the entry getPlayData picks, or -1 when none qualifies.
     * getPlayVc does the same for the codec code.
     */
    public int getPlayQuality(boolean isPlay) {
        final VideoInfo videoInfo = getPlayData(isPlay);
        if (videoInfo != null) {
            return videoInfo.getVq();
        } else
            return -1;
    }

    public int getPlayVc(boolean isPlay) {
        VideoInfo videoInfo = getPlayData(isPlay);
        if (videoInfo != null) {
            return videoInfo.getVc();
        } else
            return -1;
    }

    /**
     * Takes the first entry, in list order, with a quality code of at most 2 and a non-empty URL.
     * For example, entries with codes 3, 2, 1 give the one with 2. Returns null for a null or
     * empty list, or when nothing qualifies, with no fallback to mUrl.
     */
    public VideoInfo getPlayData(boolean isPlay) {
        if (this.mVideoInfos == null || this.mVideoInfos.size() == 0) {
            return null;
        }
        final int size = this.mVideoInfos.size();
        for (int i = 0; i < size; i++) {
            final VideoInfo videoInfo = this.mVideoInfos.get(i);
            if (videoInfo.getVq() <= 2 && !TextUtils.isEmpty(videoInfo.getUrl())) {
                return videoInfo;
            }
        }
        return null;
    }

    /***
     * 获取原始清晰度的视频播放的url
     */
    public String getOriPlayInfo() {
        return getPlayInfo();
    }

    /***
     * 获取正常播放的清晰度url地址
     */
    private String getPlayInfo() {
        // Makes the same pick as getPlayData but returns its URL. When nothing qualifies it falls
        // back to getPlayUrl instead of returning empty.
        String playurl = "";
        if (this.mVideoInfos != null && this.mVideoInfos.size() > 0) {
            int size = this.mVideoInfos.size();
            for (int i = 0; i < size; i++) {
                VideoInfo vi = this.mVideoInfos.get(i);
                if (vi.getVq() <= 2 && !TextUtils.isEmpty(vi.getUrl())) {
                    playurl = vi.getUrl();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(playurl)) {
            playurl = getPlayUrl();
        }
        return playurl;
    }

    /**
     * Limits the same pick to one codec: code 2 when isOpen265 is true, code 1 otherwise, so
     * entries with any other codec code are never chosen. Example: [codec 1, quality 3], [codec 1,
     * quality 2, url b], [codec 2, quality 1, url c] gives b for false and c for true. No match
     * falls back to getPlayUrl.
     */
    public String getPlayInfo(boolean isOpen265) {
        String playurl = "";
        if (this.mVideoInfos != null && this.mVideoInfos.size() > 0) {
            int size = this.mVideoInfos.size();
            for (int i = 0; i < size; i++) {
                VideoInfo vi = this.mVideoInfos.get(i);
                if (isOpen265 && vi.getVc() != 2) {
                    continue;
                }
                if (!isOpen265 && vi.getVc() != 1) {
                    continue;
                }
                if (vi.getVq() <= 2 && !TextUtils.isEmpty(vi.getUrl())) {
                    playurl = vi.getUrl();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(playurl)) {
            playurl = getPlayUrl();
        }
        return playurl;
    }

    /**
     * True when any entry has codec code 2, whatever its quality or URL. So it can be true while
     * getPlayInfo(true) still falls back to getPlayUrl.
     */
    public boolean has265() {
        if (ListUtils.isEmpty(mVideoInfos)) {
            return false;
        }
        for (VideoInfo vi : mVideoInfos) {
            if (vi.getVc() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds MagicCrypt.decryptString(mUrl), filled on first need by getPlayUrl and carried through
     * the Parcel.
     */
    public String mEncrypUrl;

    // 获取正在播放的地址
    public String getPlayUrl() {
        // For vip above 0, mUrl is decrypted once and the cached result is reused while it stays
        // non-empty, so a later change to mUrl is not seen. An empty decryption result falls back
        // to the raw mUrl. With vip 0 or below, mUrl is returned directly.
        if (vip > 0) {
            if (StringUtil.isNullOrEmpty(mEncrypUrl)) {
                mEncrypUrl = MagicCrypt.decryptString(mUrl);
            }
            if (TextUtils.isEmpty(mEncrypUrl)) {
                return mUrl;
            } else {
                return mEncrypUrl;
            }
        } else {
            return mUrl;
        }
    }

    /**
     * Carried through the Parcel but not through the Bundle.
     */
    public String mTrail;
}
