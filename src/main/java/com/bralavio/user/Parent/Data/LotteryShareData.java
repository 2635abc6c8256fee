/*
 * Carries one lottery share record: image fields, price and name as strings, an sncode and an int
 * level, each with a plain getter and setter.
 */
package com.bralavio.user.Parent.Data;

public class LotteryShareData {
	private String qrCodeImg;
	private String img;
	private String imgUrl;
	private String price;
	private String name;
	private String sncode;
	private int level;

	public String getImg() {
		return img;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * The shareImg getter and setter read and write the qrCodeImg field, so the property name seen
	 * by callers differs from the stored field name.
	 */
	public String getShareImg() {
		return qrCodeImg;
	}

	public String getSncode() {
		return sncode;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setShareImg(String shareImg) {
		this.qrCodeImg = shareImg;
	}

	public void setSncode(String sncode) {
		this.sncode = sncode;
	}

}
