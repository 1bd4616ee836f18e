/*
 * Holds a signed-in account's profile and membership state and moves it between three forms.
 * Server JSON is read by parseFmJson or merged in by updateInfo. The JSON string from toString is
 * kept in shared preferences by save and read back by parse. An Android parcel is written by
 * writeToParcel and read by the Parcel constructor. The KEY_ constants name the JSON keys, so the
 * saved string and the server payload share one format. Followed ids live in a set and travel as a
 * pipe-joined string, and isVip combines three separate membership ints.
 */
package com.melnodex.child.story4tv.data.user;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.base.coder.Base64Coder;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.core.data.DuoDate;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;
import com.umeng.commonsdk.statistics.proto.Gender;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class DuoUser implements Parcelable {

    public static final String KEY_UID = "uid";
    public static final String KEY_OPENID = "openId";
    public static final String KEY_UNIONID = "key_unionid";
    public static final String KEY_IS_ONLINE = "isonline";
    public static final String KEY_NAME_UPDATE = "name_update";
    public static final String KEY_ICON_UPDATE = "icon_update";
    public static final String KEY_PHONE_NUMBER = "phone_no";
    public static final String KEY_NAME = "name";
    public static final String KEY_COIN = "wallet";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_BABY_GENDER = "bbgender";
    public static final String KEY_ICON = "icon";
    public static final String KEY_VIP = "vip";
    public static final String KEY_UNION_VIP = "unionvip";
    public static final String KEY_VIP_TIME = "viptime";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_REG = "reg";
    public static final String KEY_BABY_BIRTH = "bbirth";
    public static final String KEY_FAN_NUM = "fans";
    public static final String KEY_FOLLOW_NUM = "follows";
    public static final String KEY_AUTO_PAY = "autopay";
    public static final String KEY_BG_IMG = "bgimg";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_FOLLOW_LIST = "followlist";
    public static final String KEY_LIKE_IDS = "likes";
    public static final String KEY_WORKS_NUM = "works";

    private static final String TAG = "DuoUser";
    /**
     * Sum of mVip and mUnionVip, taken only inside parseFmJson and updateInfo. The setters don't
     * refresh it, so it can differ from the current values after setVip or setMiguVip. For
     * example, vip 1 and union 4 give 5.
     */
    private int mLocalVip;


    private String mOpenId;
    private String mUnionId;
    private String mTid;
    private long mUid;
    private String mName;
    private Gender mGender;
    private Gender mBabyGender;
    private String mIconUrl;
    private String mBgImgUrl;
    private String mVipTime;
    private String mIntro = "";
    private String mPhone;
    private int mCoin;
    private String mPhoneNumber;


    private int regPlatform;

    private int mVip= 0;
    /**
     * Bitmask of partner memberships: value 1 is set by setMiguVip, 2 by setIMusicVip and 4 by
     * setWoVip. setUnionVip and updateInfo keep it at 0 or above. For example, 5 has the first and
     * third bits set.
     */
    private int mUnionVip = 0;
    /**
     * Can be null when a JSON code matches no ThirdPlatform. toString then omits the platform key,
     * and writeToParcel sends UNKNWON instead.
     */
    private ThirdPlatform mPlatform;

    private DuoDate mBabyBirthDay=null;
    private int mBabyAge; //宝宝年龄，以周岁为标准

    private int mFansCount;
    private int mFollowCount;
    private int mWorksCount;


    private boolean mOnline = false;
    /**
     * Followed user ids. Duplicate ids from input collapse into one, and iteration order isn't
     * fixed, so the serialized order can change between saves.
     */
    private HashSet<Long> mFollowList = new HashSet<>();

    private int mIsAutoPay;
    /**
     * Extra flag read only by isVip. setVip clears it, and it is never written to JSON or a
     * parcel.
     */
    private int mTempVip;

    public DuoUser(long uid, String openId, String unionId, String name, ThirdPlatform platform, Gender gender,
                    String iconUrl, boolean nameUpdate, boolean iconUpdate) {
        mUid = uid;
        mOpenId = openId;
        mUnionId = unionId;
        mName = name;
        mPlatform = platform;
        mGender = gender;
        mIconUrl = iconUrl;
    }

    /**
     * ThirdPlatform.parse maps the share source: only QQ and WEIXIN keep their identity, and every
     * other value becomes UNKNWON. src must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public DuoUser(long uid, String openId, String unionId, String name,
                   SHARE_MEDIA src, Gender gender, String iconUrl, boolean nameUpdate, boolean iconUpdate) {
        mUid = uid;
        mOpenId = openId;
        mUnionId = unionId;
        mName = name;
        mPlatform = ThirdPlatform.parse(src);
        mGender = gender;
        mIconUrl = iconUrl;
    }

    /**
     * Values must be read in exactly the order writeToParcel writes them, so a new field must go
     * at the same position in both. tid, the fan, follow and works counts, the registration
     * platform, mTempVip and mLocalVip are not in the parcel and come back at their defaults.
     */
    public DuoUser(Parcel in) {
        mUid = in.readLong();
        mOpenId = in.readString();
        mUnionId = in.readString();
        mName = in.readString();
        // writeToParcel never writes a null platform; it writes UNKNWON's code 0, which reads back
        // as UNKNWON.
        mPlatform = ThirdPlatform.parse(in.readInt());
        // Only 1 maps to MALE. A null gender was written as 0, so it reads back as FEMALE.
        mGender = in.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
        mBabyGender = in.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
        mIconUrl = in.readString();
        mVip = in.readInt();
        mUnionVip = in.readInt();
        mVipTime = in.readString();
        mOnline = in.readInt() == 1;
        mIsAutoPay = in.readInt();
        mBgImgUrl = in.readString();
        mIntro = in.readString();
        setFollowList(in.readString());
        String birthStr = in.readString();
        // writeToParcel writes "" when there is no birth date, and this check keeps mBabyBirthDay
        // null in that case instead of building a DuoDate.
        if (!StringUtil.isNullOrEmpty(birthStr)) {
            mBabyBirthDay = new DuoDate(birthStr);
        }
        mCoin = in.readInt();
        mPhone = in.readString();
        mPhoneNumber = in.readString();
    }

    public static DuoUser parseFmJson(JSONObject obj){
        return parseFmJson(obj, false);
    }

    /**
     * When extEncode is true, name and intro are treated as Base64 UTF-8 text and decoded. Any
     * exception during parsing, including one from decoding or date construction, is swallowed and
     * the method returns null, so callers must check for null.
     */
    public static DuoUser parseFmJson(JSONObject obj, boolean extEncode) {

        try {
            AppLog.e(TAG, "parseFmJson:" + (obj == null ? "null" : obj.toString()));

            long uid = JsonUtils.getLong(obj, KEY_UID, 0);
            String name = JsonUtils.getString(obj, KEY_NAME, "");
            if (extEncode) {
                name = Base64Coder.decodeString(name, "utf-8");
            }

            // A missing platform key defaults to code 1, which is QQ. An unknown code yields null.
            ThirdPlatform platform = ThirdPlatform.parse(JsonUtils.getInt(obj, KEY_PLATFORM, 1));
            // Only 1 gives MALE; 0, a missing key or any other value gives FEMALE.
            Gender gender = JsonUtils.getInt(obj, KEY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE;
            String iconUrl = JsonUtils.getString(obj, KEY_ICON, "");
            String openId = JsonUtils.getString(obj, KEY_OPENID, "");
            String unionId = JsonUtils.getString(obj, KEY_UNIONID, "");
            // The second key, "unionId", is read only when KEY_UNIONID is empty, so payloads using
            // either spelling fill the union id.
            if (TextUtils.isEmpty(unionId)) {
                unionId = JsonUtils.getString(obj, "unionId", "");
            }
            boolean nameUpdate = JsonUtils.getBoolean(obj, KEY_NAME_UPDATE, false);
            boolean iconUpdate = JsonUtils.getBoolean(obj, KEY_ICON_UPDATE, false);
            int vip = JsonUtils.getInt(obj, KEY_VIP, 0);
            DuoUser duoUser = new DuoUser(uid, openId, unionId, name, platform, gender, iconUrl, nameUpdate, iconUpdate);
            duoUser.setVip(vip);
            duoUser.setVipTime(JsonUtils.getString(obj, KEY_VIP_TIME, ""));
            duoUser.setUnionVip(JsonUtils.getInt(obj, KEY_UNION_VIP, 0));
            // This runs after both vip values are set, so the sum reflects the payload. For
            // example, vip 1 and unionvip 2 give 3.
            duoUser.mLocalVip = duoUser.mVip + duoUser.getUnionVip();
            duoUser.setCoin(JsonUtils.getInt(obj, KEY_COIN, 0));
            duoUser.setPhone(JsonUtils.getString(obj, KEY_PHONE));
            duoUser.setPhoneNumber(JsonUtils.getString(obj, KEY_PHONE_NUMBER));
            duoUser.setOnline(JsonUtils.getBoolean(obj, KEY_IS_ONLINE, false));
            duoUser.setBabyGender(JsonUtils.getInt(obj, KEY_BABY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE);
            // setBabyBirth also computes mBabyAge, so going through it keeps the age in step with
            // the date.
            if (!StringUtil.isNullOrEmpty(JsonUtils.getString(obj, KEY_BABY_BIRTH, ""))) {
                duoUser.setBabyBirth(new DuoDate(JsonUtils.getString(obj, KEY_BABY_BIRTH)));
            }

            duoUser.setAutoPay(JsonUtils.getInt(obj, KEY_AUTO_PAY, 0));
            duoUser.setmBgImgUrl(JsonUtils.getString(obj, KEY_BG_IMG, ""));

            String intro = JsonUtils.getString(obj, KEY_INTRO, "");
            if (extEncode) {
                intro = Base64Coder.decodeString(intro, "utf-8");
            }
            duoUser.setIntro(intro);
            // The list is parsed before its size is read. For example, "|7|9" gives a count of 2,
            // and only an empty list falls back to the "follows" value. toString writes no count,
            // so a reloaded user gets its follow count from the list alone.
            duoUser.setFollowList(JsonUtils.getString(obj, KEY_FOLLOW_LIST, ""));
            duoUser.mFollowCount = duoUser.mFollowList.size();
            if (duoUser.mFollowCount == 0) {
                duoUser.mFollowCount = JsonUtils.getInt(obj, KEY_FOLLOW_NUM, 0);
            }
            duoUser.mFansCount = JsonUtils.getInt(obj, KEY_FAN_NUM, 0);
            duoUser.mWorksCount = JsonUtils.getInt(obj, KEY_WORKS_NUM, 0);
            duoUser.regPlatform = JsonUtils.getInt(obj, KEY_REG, 0);
            return duoUser;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 通过JSON数据更新信息
     */
    public void updateInfo(JSONObject obj) {

        // Identity fields change only when the payload carries a usable value: uid, name,
        // platform, both genders, icon, open and union ids, and birth date. Vip, the counts, coin,
        // phones, auto-pay, background, intro and registration platform are always overwritten, so
        // a missing key resets them to their defaults. An exception stops the merge but keeps the
        // fields already applied.
        try {
            AppLog.e(TAG, "updateInfo:" + (obj == null ? "null" : obj.toString()));
            long uid = JsonUtils.getLong(obj, KEY_UID, 0);
            // 0 is the missing-key default, so a uid is never cleared here.
            if (uid != 0) {
                mUid = uid;
            }
            String name = JsonUtils.getString(obj, KEY_NAME, "");
            if (!StringUtil.isNullOrEmpty(name)) {
                mName = name;
            }
            ThirdPlatform platform = ThirdPlatform.parse(JsonUtils.getInt(obj, KEY_PLATFORM, ThirdPlatform.UNKNWON.getCode()));
            // A missing platform reads as UNKNWON and an unrecognised code as null, so those never
            // replace the current platform.
            if (platform != null && platform != ThirdPlatform.UNKNWON) {
                mPlatform = platform;
            }

            // -1 marks a missing key. 0 gives FEMALE and any other value, such as 2, gives MALE.
            int gender = JsonUtils.getInt(obj, KEY_GENDER, -1);
            if (gender != -1) {
                mGender = (gender == 0) ? Gender.FEMALE : Gender.MALE;
            }

            gender = JsonUtils.getInt(obj, KEY_BABY_GENDER, -1);
            if (gender != -1) {
                mBabyGender = (gender == 0) ? Gender.FEMALE : Gender.MALE;
            }

            String iconUrl = JsonUtils.getString(obj, KEY_ICON, "");
            if (!StringUtil.isNullOrEmpty(iconUrl)) {
                mIconUrl = iconUrl;
            }

            String openId = JsonUtils.getString(obj, KEY_OPENID, "");
            if (!StringUtil.isNullOrEmpty(openId)) {
                mOpenId = openId;
            }

            String unionId = JsonUtils.getString(obj, KEY_UNIONID, "");
            if (!StringUtil.isNullOrEmpty(unionId)) {
                mUnionId = unionId;
            }

            if (!StringUtil.isNullOrEmpty(JsonUtils.getString(obj, KEY_BABY_BIRTH, ""))) {
                setBabyBirth(new DuoDate(JsonUtils.getString(obj, KEY_BABY_BIRTH)));
            }

            // The vip time is kept only while vip is above 0. For example, vip 0 with a time
            // present still stores "".
            mVip = JsonUtils.getInt(obj, KEY_VIP, 0);
            if (mVip > 0) {
                mVipTime = JsonUtils.getString(obj, KEY_VIP_TIME, "");
            } else {
                mVipTime = "";
            }
            // Negative values clamp to 0, and mLocalVip is recomputed from the new pair.
            mUnionVip = Math.max(0, JsonUtils.getInt(obj, KEY_UNION_VIP, 0));
            mLocalVip = mVip + mUnionVip;

            mFansCount = JsonUtils.getInt(obj, KEY_FAN_NUM, 0);
            // Unlike parseFmJson, the follow count always comes from the "follows" key, even when
            // a follow list is present.
            mFollowCount = JsonUtils.getInt(obj, KEY_FOLLOW_NUM, 0);
            mCoin = JsonUtils.getInt(obj, KEY_COIN, 0);
            mPhone = JsonUtils.getString(obj, KEY_PHONE);
            mPhoneNumber = JsonUtils.getString(obj, KEY_PHONE_NUMBER);

            // An empty or missing list leaves the current set untouched.
            String followList = JsonUtils.getString(obj, KEY_FOLLOW_LIST, "");
            if (!StringUtil.isNullOrEmpty(followList)) {
                // The server list replaces the current set, so unfollowed ids are dropped.
                mFollowList.clear();
                setFollowList(followList);
            }
            setAutoPay(JsonUtils.getInt(obj, KEY_AUTO_PAY, 0));
            setmBgImgUrl(JsonUtils.getString(obj, KEY_BG_IMG, ""));

            setIntro(JsonUtils.getString(obj, KEY_INTRO, ""));
            regPlatform = JsonUtils.getInt(obj, KEY_REG, 0);

        } catch (Exception e) {

        }
    }

    /**
     * Reads back what save stored. Empty input or invalid JSON gives null. Decoding is off, which
     * matches toString writing name and intro as plain text.
     */
    public static DuoUser parse(String userStr) {
        if (StringUtil.isNullOrEmpty(userStr)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(userStr);
            return parseFmJson(obj);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Stores toString's result under "key_cur_user", and parse turns it back into a user. Whatever
     * toString returns, null included, is passed on.
     */
    public void save() {
        AppLog.e(TAG, "save:" + toString());
        AppSPUtils.savePrefString("key_cur_user", toString());
    }

    public boolean isFollowed(long uid) {
        return mFollowList.contains(uid);
    }

    /**
     * Each id is prefixed with a pipe, so {7, 9} gives "|7|9" in set order and an empty set gives
     * "".
     */
    private String getFollowListStr() {
        StringBuilder followBuilder = new StringBuilder();
        for (long item : mFollowList) {
            followBuilder.append("|");
            followBuilder.append(item);
        }
        return followBuilder.toString();
    }

    /**
     * Splitting "|7|9" yields "", "7" and "9". The empty piece and any non-numeric piece fail
     * Long.parseLong and are skipped. Ids are added to the existing set, so callers that replace
     * the list clear it first.
     */
    private void setFollowList(String likeStr) {
        if (StringUtil.isNullOrEmpty(likeStr)) {
            return;
        }
        String[] subStr = likeStr.split("\\|");
        if (subStr == null || subStr.length == 0) {
            return;
        }
        for (String item : subStr) {
            try {
                long id = Long.parseLong(item);
                mFollowList.add(id);
            } catch (Exception e) {

            }

        }
    }


    public int getFollowCount() {
        return mFollowCount;
    }

    public int getFansCount() {
        return mFansCount;
    }

    public int getWorksCount() {
        return mWorksCount;
    }

    public void decreaseFans() {
        // Clamped so that decreasing from 0 fans stays at 0.
        mFansCount = Math.max(mFansCount - 1, 0);
    }

    public void increaseFans() {
        mFansCount += 1;
    }

    @Override
    public String toString() {
        // This string is the saved and logged form that parse reads back. The fan, follow and
        // works counts, tid and the two local vip values are not written. toString returns null if
        // building the JSONObject throws.
        Map<String, Object> obj = new HashMap<>();
        obj.put(KEY_UID, mUid);
        obj.put(KEY_OPENID, mOpenId);
        obj.put(KEY_UNIONID, mUnionId);
        obj.put(KEY_NAME, mName);
        if (mPlatform != null) {
            obj.put(KEY_PLATFORM, mPlatform.getCode());
        }

        // Genders are written as 1 for MALE and 0 otherwise, which parseFmJson reads back
        // unchanged.
        obj.put(KEY_GENDER, mGender == Gender.MALE ? 1 : 0);
        obj.put(KEY_BABY_GENDER, mBabyGender == Gender.MALE ? 1 : 0);
        obj.put(KEY_ICON, mIconUrl);
        obj.put(KEY_VIP, mVip);
        obj.put(KEY_UNION_VIP, mUnionVip);
        obj.put(KEY_VIP_TIME, mVipTime);
        obj.put(KEY_IS_ONLINE, mOnline);
        obj.put(KEY_AUTO_PAY, mIsAutoPay);
        obj.put(KEY_BG_IMG, mBgImgUrl);
        obj.put(KEY_INTRO, mIntro);
        obj.put(KEY_FOLLOW_LIST, getFollowListStr());
        if (mBabyBirthDay != null) {
            obj.put(KEY_BABY_BIRTH, mBabyBirthDay.toDateString());
        }
        obj.put(KEY_COIN, mCoin);
        obj.put(KEY_PHONE, mPhone);
        obj.put(KEY_REG, regPlatform);
        obj.put(KEY_PHONE_NUMBER, mPhoneNumber);

        JSONObject json = null;
        try {
            json = new JSONObject(obj);
            return json.toString();
        } catch (Throwable e) {

        }
        return null;
    }

    public void setAutoPay(int autoPay) {
        mIsAutoPay = autoPay;
    }

    public boolean getAutoPay() {
        return mIsAutoPay > 0;
    }

    public void setVip(int vip) {
        // Resetting mTempVip means a fresh vip value always replaces any temporary flag set
        // earlier.
        mVip = vip;
        mTempVip = 0;
    }


    // |0|0|0  wo|imusic|migu  0代表 disable, 1代表 vip
    public void setMiguVip(int vip) {
        // Only the lowest bit changes and the other partner bits stay as they are. For example, 6
        // with a vip of 1 becomes 7, and 7 with a vip of 0 becomes 6.
        if (vip > 0) {
            mUnionVip |= 1;
        } else {
            mUnionVip &= (~1);
        }
    }

    public void setIMusicVip(int vip) {
        if (vip > 0) {
            mUnionVip |= 2;
        } else {
            mUnionVip &= (~2);
        }
    }

    public void setWoVip(int vip) {
        if (vip > 0) {
            mUnionVip |= 4;
        } else {
            mUnionVip &= (~4);
        }
    }

    public void setUnionVip(int vip) {
        // Negative input becomes 0, so the partner bit tests never see a negative mask.
        mUnionVip = Math.max(0, vip);
    }

    public void setmBgImgUrl(String bgurl) {
        mBgImgUrl = bgurl;
    }

    public String getBgImgUrl() {
        return mBgImgUrl;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public String getIntro() {
        return mIntro;
    }


    public void setVipTime(String vipTime) {
        mVipTime = vipTime;
    }

    public String getVipTime() {
        return mVipTime;
    }

    public int getCoin() {
        return mCoin;
    }

    /**
     * 金币转元
     */
    public static String getCoinStr(int coin) {
        // Coins are hundredths of the displayed unit. 300 gives "3". 250 leaves a remainder, so
        // 250 * 1.0 / 100 gives "2.5", and -250 gives "-2.5".
        if (coin % 100 == 0) {
            return "" + (coin / 100);
        } else {
            return "" + (coin * 1.0 / 100);
        }
    }

    public void setCoin(int coin) {
        mCoin = coin;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getTid() {
        return mTid;
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    public int getTempVip() {
        return mTempVip;
    }

    //给定一个vip级别修正标记
    public void setTempVip(int tempVip) {
        mTempVip = tempVip;
    }

    public boolean isVip() {
        // True when any one of the three sources is positive; mLocalVip is not consulted.
        return (mVip > 0 ||
                mTempVip > 0 ||
                mUnionVip > 0);
    }

    public boolean isMiguVip() {
        if (mUnionVip <= 0) {
            return false;
        }
        return (mUnionVip & 1) == 1;
    }

    public boolean isIMusicVip() {
        if (mUnionVip <= 0) {
            return false;
        }
        return (mUnionVip & 2) == 2;
    }

    public boolean isWoVip() {
        if (mUnionVip <= 0) {
            return false;
        }
        return (mUnionVip & 4) == 4;
    }

    public int getUnionVip() {
        return mUnionVip;
    }

    public int getLocalVip() {
        return mLocalVip;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean isLogin) {
        mOnline = isLogin;
    }

    public ThirdPlatform getPlatform() {
        return mPlatform;
    }

    public Gender getBabyGender() {
        return mBabyGender;
    }

    public void setBabyGender(Gender gender) {
        mBabyGender = gender;
    }

    public void setGender(Gender gender) {
        this.mGender = gender;
    }

    public Gender getGender() {
        return mGender;
    }

    public String getGenderStr() {
        // Any value other than FEMALE, including null, shows 男.
        return mGender == Gender.FEMALE ? "女" : "男";
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setIcon(String icon) {
        this.mIconUrl = icon;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIconUrl;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getUnionId() {
        return mUnionId;
    }

    public long getUid() {
        return mUid;
    }

    public String getBabyBirthInfo() {
        if (mBabyBirthDay == null) {
            return "";
        }
        return mBabyBirthDay.toDateString();
    }

    public DuoDate getBabyBirth() {
        return mBabyBirthDay;
    }

    public void setBabyBirth(DuoDate day) {
        // A null date is ignored and keeps the previous date and age.
        if (day == null) {
            return;
        }
        mBabyBirthDay = day;
        DuoDate today = new DuoDate();
        // 60 * 60 * 24 * 365 = 31,536,000, the seconds in a 365-day year, is passed as the unit to
        // DuoDate.sub, and the result is cut to int. The age is computed only here, so it stays
        // fixed until a birth date is set again.
        int subSec = (int) today.sub(mBabyBirthDay, 60 * 60 * 24 * 365);
        mBabyAge = subSec;
    }

    public int getBabyAge() {
        return mBabyAge;
    }

    public int getRegPlatform() {
        return regPlatform;
    }

    public void logout(Activity context) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor; any change must be
        // mirrored there.
        dest.writeLong(mUid);

        dest.writeString(mOpenId);
        dest.writeString(mUnionId);
        dest.writeString(mName);
        // A null platform is sent as UNKNWON's code 0, because the reader can't accept null.
        ThirdPlatform platform = (mPlatform == null) ? ThirdPlatform.UNKNWON : mPlatform;
        dest.writeInt(platform.getCode());
        dest.writeInt(mGender == Gender.MALE ? 1 : 0);
        dest.writeInt(mBabyGender == Gender.MALE ? 1 : 0);
        dest.writeString(mIconUrl);
        dest.writeInt(mVip);
        dest.writeInt(mUnionVip);
        dest.writeString(mVipTime);
        dest.writeInt(mOnline ? 1 : 0);
        dest.writeInt(mIsAutoPay);
        dest.writeString(mBgImgUrl);
        dest.writeString(mIntro);
        // An empty follow set writes "", which reads back as an empty set.
        dest.writeString(getFollowListStr());
        String birthStr = (mBabyBirthDay == null) ? "" : mBabyBirthDay.toDateString();
        dest.writeString(birthStr);
        dest.writeInt(mCoin);
        dest.writeString(mPhone);
        dest.writeString(mPhoneNumber);
    }

    /**
     * Android uses this to rebuild users from parcels; it delegates to the Parcel constructor.
     */
    public static final Creator<DuoUser> CREATOR = new Creator<DuoUser>() {
        @Override
        public DuoUser createFromParcel(Parcel in) {
            return new DuoUser(in);
        }

        @Override
        public DuoUser[] newArray(int size) {
            return new DuoUser[size];
        }
    };
}
