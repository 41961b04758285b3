/*
 * Holds one shelf product as a mutable bean: id, selection flag, list position, company, image,
 * name, rebate and unit price. It has no logic. position is written from outside, so code that
 * holds only the object can still find the item's index in the list.
 */
package com.chinamobile.yunnan.bean;

/**
 * 货架商品; position 为该商品在列表中的位置, 由列表的 adapter 设置
 */
public class Shelf {

	private long id;
	/**
	 * Starts false, so new items begin unselected.
	 */
	private boolean checked;
	/**
	 * Defaults to 0 and changes only when setPosition is called again, so it goes stale if the
	 * list is reordered without resetting it.
	 */
	private int position;
	private String company;
	private String imgUrl;
	private String name;
	private double rebate;
	private double unitPrice;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getRebate() {
		return rebate;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
}
