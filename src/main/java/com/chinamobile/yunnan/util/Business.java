/*
 * Plain holder for a business entry with its sort key and subcategories; the list starts empty,
 * never null.
 */
package com.chinamobile.yunnan.util;

import java.util.ArrayList;

public class Business {

	public String id = null;
	public String businessName = null;
	public String businessSortId = null;
	public ArrayList<SubCategory> subcategory = null;
	
	public Business() {
		this.subcategory = new ArrayList<SubCategory>();
	}
}
