/*
 * A play-history record that pairs one parent CommonBean with the child item that was actually
 * played and the time it was played. frCommonBean builds a record from the two beans plus a
 * separately supplied image URL and timestamp. toCommonBean goes the other way but rebuilds only
 * the parent-level fields.
 */
package com.melnodex.child.story4tv.db.data;

import com.melnodex.child.story4tv.data.CommonBean;

public class HisData {
	/**
	 * Boxed, unlike the other numeric fields, so it can hold null; frCommonBean leaves it null.
	 */
	private Long id;

	private int rid;
	private String name;

	private String imgUrl;
	private long playcnt;
	private int requestType;
	private int childNum;
	private int vip;
	private long createTime;
	private String childName;
	private long childId;

	/**
	 * Arguments follow the field declaration order.
	 */
	public HisData(Long id, int rid, String name, String imgUrl, long playcnt, int requestType,
			int childNum, int vip, long createTime, String childName, long childId) {
		this.id = id;
		this.rid = rid;
		this.name = name;
		this.imgUrl = imgUrl;
		this.playcnt = playcnt;
		this.requestType = requestType;
		this.childNum = childNum;
		this.vip = vip;
		this.createTime = createTime;
		this.childName = childName;
		this.childId = childId;
	}

	/**
	 * Parent fields come from parentBean and only childName and childId come from itemBean. For
	 * example, a parent with mRid 12 and an item with mRid 305 give rid 12 and childId 305. imgUrl
	 * is taken from the argument, not from either bean.
	 */
	public static HisData frCommonBean(CommonBean itemBean, CommonBean parentBean, String imgUrl, long createTime) {
		HisData entity = new HisData();
		entity.rid = parentBean.mRid;
		entity.name = parentBean.mName;
		entity.playcnt = parentBean.mPlayCount;
		entity.requestType = parentBean.mMethod;
		entity.imgUrl = imgUrl;
		entity.childNum = parentBean.mChildNum;
		entity.vip = parentBean.vip;
		entity.createTime = createTime;

		entity.childName = itemBean.mName;
		entity.childId = itemBean.mRid;
		return entity;
	}

	/**
	 * The stored imgUrl goes into mImgHUrl. id, createTime, childName and childId are not copied,
	 * so the result no longer says which child was played or when.
	 */
	public static CommonBean toCommonBean(HisData entity) {
		CommonBean data = new CommonBean();
		data.mRid = entity.rid;
		data.mName = entity.name;
		data.mPlayCount = entity.playcnt;
		data.mMethod = entity.requestType;
		data.mImgHUrl = entity.getImgUrl();
		data.mChildNum = entity.getChildNum();
		data.vip = entity.getVip();
		return data;
	}

	/**
	 * Required by frCommonBean, which fills fields directly after constructing.
	 */
	public HisData() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public int getChildNum() {
		return childNum;
	}

	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

}
