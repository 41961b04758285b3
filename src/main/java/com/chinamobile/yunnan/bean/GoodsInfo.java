/*
 * Holds one shopping-cart line as a mutable bean with no logic of its own. It stores ids for the
 * cart row, product, SKU and store, display data (image, name, quantity, unit price, rebate), and
 * option strings kept in value/title pairs for colour, unit and package. Callers fill it through
 * setters and read it through getters, and a gift line is tied to its owning line only by the cart
 * id stored in parentid.
 */
package com.chinamobile.yunnan.bean;

/**
 * 购物车商品; type 1 为普通商品, 2 为赠品 (parentid 为所属商品的购物车id)
 */
public class GoodsInfo {

	/**
	 * Cart row id; a gift line links to its owner by putting this value of the owning line into
	 * its own parentid.
	 */
	private long cartId;
	/**
	 * Defaults to false until setChecked is called, so a newly built line starts unselected.
	 */
	private boolean checked;
	/**
	 * Stays 0 until setType is called, a value that is neither of the two documented kinds.
	 */
	private int type;
	private String imgUrl;
	private String name;
	/**
	 * Quantity is stored as given; no bounds are enforced, so zero or negative counts pass through
	 * unchanged.
	 */
	private int num;
	private long productid;
	private double rebate;
	private long skuid;
	private long storeid;
	/**
	 * Price of one unit as a double, kept exactly as set with no rounding.
	 */
	private double unitPrice;
	/**
	 * Colour option kept as two strings, colors and colorTitle; units/unitTitle and
	 * packages/packageTitle use the same pairing.
	 */
	private String colors;
	private String colorTitle;
	private String units;
	private String unitTitle;
	private String packages;
	private String packageTitle;
	/**
	 * Defaults to 0 when never set.
	 */
	private long parentid;
	/**
	 * Raw JSON text kept beside the parsed fields; nothing in this class keeps the two in step.
	 */
	private String json;

	public long getCartId() {
		return cartId;
	}

	public void setCartId(long cartId) {
		this.cartId = cartId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public long getProductid() {
		return productid;
	}

	public void setProductid(long productid) {
		this.productid = productid;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public long getSkuid() {
		return skuid;
	}

	public void setSkuid(long skuid) {
		this.skuid = skuid;
	}

	public void setStoreid(long storeid) {
		this.storeid = storeid;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getColors() {
		return colors;
	}

	public void setColors(String colors) {
		this.colors = colors;
	}

	public String getColorTitle() {
		return colorTitle;
	}

	public void setColorTitle(String colorTitle) {
		this.colorTitle = colorTitle;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setUnitTitle(String unitTitle) {
		this.unitTitle = unitTitle;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public String getPackageTitle() {
		return packageTitle;
	}

	public void setPackageTitle(String packageTitle) {
		this.packageTitle = packageTitle;
	}

	public long getParentid() {
		return parentid;
	}

	public void setParentid(long parentid) {
		this.parentid = parentid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
