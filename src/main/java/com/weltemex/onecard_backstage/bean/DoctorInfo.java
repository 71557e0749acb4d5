package com.weltemex.onecard_backstage.bean;

import com.weltemex.onecard_backstage.util.PinyinUtil;

/**
 * 医生
 */
public class DoctorInfo {
	private String id;
	private String imageUrl;
	private String introduction;
	private String name;
	private String tag;
	/**
	 * "1"选中，"0"未选中
	 */
	private String isSelect = "0";
	private String firstLetter;
	private String pinyin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getName() {
		return name;
	}

	/**
	 * 同时算出名字的拼音和首字母
	 */
	public void setName(String name) {
		this.name = name;
		pinyin = PinyinUtil.getPinyin(name);
		firstLetter = PinyinUtil.getFirstLetter(name);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public String getPinyin() {
		return pinyin;
	}
}
