/*
 * Maps a collected album between the CommonBean the screens use and the entity stored as a row.
 * frCommonBean fills the entity for an insert, toCommonBean restores the same subset of fields,
 * and toShowDataList runs toCommonBean on each row to build the collection grid. Columns that
 * frCommonBean never sets keep Java defaults (null or 0) unless a setter or the full constructor
 * fills them. These include uid, album, searchKey, res1 to res3, price, seq and videoInfosJsonStr.
 * They are also not copied back into the bean.
 */
package com.melnodex.child.story4tv.db.data;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.ShowData;
import com.melnodex.child.story4tv.db.helper.CollDbHelper;

import java.util.List;

/**
 * One collected (favorite) item, stored in COLL_DATA. Field order follows CollDataDao.Properties.
 */
public class CollData {
	/**
	 * A boxed Long, so an entity that was never stored can hold null here. getId can therefore
	 * return null, and unboxing it without a check throws.
	 */
	private Long id;
	/**
	 * Held as text although the bean's mPid is numeric. toCommonBean has to parse it back, and a
	 * value that is not a number is lost on the way back.
	 */
	private String parentId;
	private int rid;
	private long uid;
	private String name;
	private String uname;
	private String album;
	private String artist;
	private String url;
	private int duration;
	private long playcnt;
	private int requestType;
	private String searchKey;
	private int childNum;
	private int isMusic;
	private int fileSize;
	private String res1;
	private String res2;
	private String res3;
	private int download;
	private String imgUrl;
	private int isVip;
	private String resType;
	private long createTime;
	private int vip;
	private int vipfree;
	private int buytype;
	private int price;
	private int vprice;
	private String videoInfosJsonStr;
	private int ori;
	private int hasseq;
	private int seq;
	private int isend;

	/**
	 * The arguments are positional in field order, and most of them are int or String. Swapping
	 * two arguments of the same type still compiles, but it stores the values in the wrong
	 * columns.
	 */
	public CollData(Long id, String parentId, int rid, long uid, String name, String uname, String album, String artist, String url, int duration, long playcnt, int requestType, String searchKey, int childNum, int isMusic, int fileSize, String res1, String res2, String res3, int download, String imgUrl, int isVip, String resType, long createTime, int vip, int vipfree, int buytype, int price, int vprice, String videoInfosJsonStr, int ori, int hasseq, int seq, int isend) {
		this.id = id;
		this.parentId = parentId;
		this.rid = rid;
		this.uid = uid;
		this.name = name;
		this.uname = uname;
		this.album = album;
		this.artist = artist;
		this.url = url;
		this.duration = duration;
		this.playcnt = playcnt;
		this.requestType = requestType;
		this.searchKey = searchKey;
		this.childNum = childNum;
		this.isMusic = isMusic;
		this.fileSize = fileSize;
		this.res1 = res1;
		this.res2 = res2;
		this.res3 = res3;
		this.download = download;
		this.imgUrl = imgUrl;
		this.isVip = isVip;
		this.resType = resType;
		this.createTime = createTime;
		this.vip = vip;
		this.vipfree = vipfree;
		this.buytype = buytype;
		this.price = price;
		this.vprice = vprice;
		this.videoInfosJsonStr = videoInfosJsonStr;
		this.ori = ori;
		this.hasseq = hasseq;
		this.seq = seq;
		this.isend = isend;
	}

	/**
	 * frCommonBean starts from this constructor, which is why the columns it skips stay at their
	 * defaults.
	 */
	public CollData() {
	}

	/**
	 * Copies the fields a collected album needs to be listed and reopened. id stays null, so the
	 * insert assigns it; createTime is now, which orders the collection newest first.
	 */
	public static CollData frCommonBean(CommonBean bean) {
		CollData entity = new CollData();
		// For example, mPid 42 is stored as "42", and toCommonBean turns it back into 42.
		entity.parentId = String.valueOf(bean.mPid);
		entity.rid = bean.mRid;
		entity.name = bean.mName;
		// The parent name mPname goes into uname, not into album. toCommonBean reads it back from
		// uname.
		entity.uname = bean.mPname;
		entity.artist = bean.mArtist;
		entity.url = bean.mUrl;
		entity.duration = bean.mDuration;
		entity.playcnt = bean.mPlayCount;
		// The bean's mMethod is kept in requestType, and toCommonBean restores it from there.
		entity.requestType = bean.mMethod;
		entity.childNum = bean.mChildNum;
		entity.fileSize = bean.mFileSize;
		entity.imgUrl = bean.mImgUrl;
		entity.createTime = System.currentTimeMillis();
		entity.vip = bean.vip;
		entity.vipfree = bean.vipfree;
		entity.buytype = bean.buytype;
		// The boolean is stored as an int flag: true becomes 1 and false becomes 0.
		entity.isend = bean.isEnd ? 1 : 0;
		return entity;
	}

	/**
	 * Rebuilds the bean from the columns frCommonBean wrote.
	 */
	private static CommonBean toCommonBean(CollData entity) {
		// A new bean is built per row, so only the fields copied below survive the round trip.
		// Everything else is left at the bean's own defaults.
		CommonBean data = new CommonBean();
		// Integer.parseInt throws NumberFormatException for null as well as for text that is not a
		// number. Both cases are swallowed, so mPid keeps its default, and the other fields are
		// still copied.
		try {
			data.mPid = Integer.parseInt(entity.parentId);
		} catch (NumberFormatException e) {
		}
		data.mRid = entity.rid;
		data.mName = entity.name;
		data.mPname = entity.uname;
		data.mArtist = entity.artist;
		data.mUrl = entity.url;
		data.mDuration = entity.duration;
		data.mPlayCount = entity.playcnt;
		data.mMethod = entity.requestType;
		data.mChildNum = entity.childNum;
		data.mFileSize = entity.fileSize;
		data.mImgUrl = entity.imgUrl;
		data.vip = entity.vip;
		data.vipfree = entity.vipfree;
		data.buytype = entity.buytype;
		// Only the exact value 1 reads as ended. A row stored with 2 or -1 gives false. For
		// example, a bean with isEnd true is saved as 1 and comes back true.
		data.isEnd = entity.isend == 1;
		return data;
	}

	/**
	 * Wraps each row for the collection grids, in list order. Null input gives an empty list.
	 */
	public static DuoList<ShowData> toShowDataList(List<CollData> list) {
		// A null list returns this empty list, so callers never receive null.
		DuoList<ShowData> ret = new DuoList<>();
		if (list == null) {
			return ret;
		}
		// A null element is not skipped. toCommonBean reads entity.parentId first and would throw
		// a NullPointerException.
		for (CollData entity : list) {
			ShowData data = new ShowData(toCommonBean(entity));
			// Every row gets the same COLL_TYPE_VIDEO_COLL tag, whatever its requestType or
			// isMusic value says.
			data.setDownCollType(CollDbHelper.COLL_TYPE_VIDEO_COLL);
			ret.add(data);
		}
		return ret;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getPlaycnt() {
		return playcnt;
	}

	public void setPlaycnt(long playcnt) {
		this.playcnt = playcnt;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public int getChildNum() {
		return childNum;
	}

	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	public int getIsMusic() {
		return isMusic;
	}

	public void setIsMusic(int isMusic) {
		this.isMusic = isMusic;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getRes1() {
		return res1;
	}

	public void setRes1(String res1) {
		this.res1 = res1;
	}

	public String getRes2() {
		return res2;
	}

	public void setRes2(String res2) {
		this.res2 = res2;
	}

	public String getRes3() {
		return res3;
	}

	public void setRes3(String res3) {
		this.res3 = res3;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * This replaces the time that frCommonBean set when the entity was built.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getVipfree() {
		return vipfree;
	}

	public void setVipfree(int vipfree) {
		this.vipfree = vipfree;
	}

	public int getBuytype() {
		return buytype;
	}

	public void setBuytype(int buytype) {
		this.buytype = buytype;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getVprice() {
		return vprice;
	}

	public void setVprice(int vprice) {
		this.vprice = vprice;
	}

	public String getVideoInfosJsonStr() {
		return videoInfosJsonStr;
	}

	public void setVideoInfosJsonStr(String videoInfosJsonStr) {
		this.videoInfosJsonStr = videoInfosJsonStr;
	}

	public int getOri() {
		return ori;
	}

	public void setOri(int ori) {
		this.ori = ori;
	}

	public int getHasseq() {
		return hasseq;
	}

	public void setHasseq(int hasseq) {
		this.hasseq = hasseq;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getIsend() {
		return isend;
	}

	/**
	 * Any int is accepted here, but toCommonBean treats only 1 as ended.
	 */
	public void setIsend(int isend) {
		this.isend = isend;
	}

}
