/*
 * Holds one ranking row as a bean with an image URL, id, name, share, clicks and total money.
 * Every field, the numeric-looking ones included, is a String, so any parsing or number formatting
 * happens outside this class.
 */
package com.chinamobile.yunnan.bean;

/**
 * 销售排行榜的一行
 */
public class SallerList {

	private String imageUrl;
	/**
	 * Id and name of the ranked entry, both kept as text.
	 */
	private String sId;
	private String sName;
	/**
	 * Share, clicks and total money are stored exactly as received, with no number format
	 * enforced.
	 */
	private String saleShare;
	private String saleClicks;
	private String saleTotalMoney;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public String getSaleShare() {
		return saleShare;
	}

	public void setSaleShare(String saleShare) {
		this.saleShare = saleShare;
	}

	public String getSaleClicks() {
		return saleClicks;
	}

	public void setSaleClicks(String saleClicks) {
		this.saleClicks = saleClicks;
	}

	public String getSaleTotalMoney() {
		return saleTotalMoney;
	}

	public void setSaleTotalMoney(String saleTotalMoney) {
		this.saleTotalMoney = saleTotalMoney;
	}
}
