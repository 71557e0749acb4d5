package com.weltemex.onecard_backstage.bean;

import java.io.Serializable;

/**
 * 聊天消息；direction为"N"是医生发出的，"Y"是患者发出的
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fromName;
	private String toName;
	private String toId;
	private String fromId;
	private String imageDoctor;
	private String readFlg;
	private String createTime;
	private String content;
	private String direction;
	private String woid;
	/**
	 * 是否主治医生发出的，本机新发的消息是主治医生的
	 */
	private String isMain = "yes";
	/**
	 * "0"文本，"1"图片
	 */
	private String type;
	/**
	 * 本机发出的图片，显示发送状态
	 */
	private boolean send;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getImageDoctor() {
		return imageDoctor;
	}

	public void setImageDoctor(String imageDoctor) {
		this.imageDoctor = imageDoctor;
	}

	public String getReadFlg() {
		return readFlg;
	}

	public void setReadFlg(String readFlg) {
		this.readFlg = readFlg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getWoid() {
		return woid;
	}

	public void setWoid(String woid) {
		this.woid = woid;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
