/*
 * Holds sales and account totals: money amounts as Strings, counts and flags as ints. Data has the
 * same type as its holder, so one instance can wrap another.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

public class MySalesBean extends VPBaseBean {
	/**
	 * Being self-typed, each nested instance has its own Data field as well.
	 */
	public MySalesBean Data;
	public String total_money;
	public String disable_money;
	public String storemasterguid;
	public String available_money;
	public int integral;
	public int coupons_num;
	public int financial_id;
	public int gem_num;
	public int shoppingcard_num;
	public int isbank;
	public String financial_name;
	public int isalipay;
	public int isidentity;

}
