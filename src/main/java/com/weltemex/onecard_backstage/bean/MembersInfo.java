package com.weltemex.onecard_backstage.bean;

import com.weltemex.onecard_backstage.util.PinyinUtil;

import java.io.Serializable;

/**
 * 会诊联系人（患者）
 */
public class MembersInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 未读消息数
	 */
	private String counts;
	private String firstLetter;
	private String fromUserId;
	private String inTime;
	private String lastContent;
	private String nikeName;
	private String pinyin;
	private String woid;
	private String isMainDoctor;

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getNikeName() {
		return nikeName;
	}

	/**
	 * 同时算出昵称的拼音和首字母
	 */
	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
		pinyin = PinyinUtil.getPinyin(nikeName);
		firstLetter = PinyinUtil.getFirstLetter(nikeName);
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getWoid() {
		return woid;
	}

	public void setWoid(String woid) {
		this.woid = woid;
	}

	public String getIsMainDoctor() {
		return isMainDoctor;
	}

	public void setIsMainDoctor(String isMainDoctor) {
		this.isMainDoctor = isMainDoctor;
	}
}
