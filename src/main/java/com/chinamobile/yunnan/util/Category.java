/*
 * Plain holder for a category, its parent and sort ids, a hot flag, and subcategories, whose list
 * starts empty.
 */
package com.chinamobile.yunnan.util;

import java.util.ArrayList;

public class Category {

	public String categoryId = null;
	public String categoryName = null;
	public String categoryParentId = null;
	public String categorySortId = null;
	public ArrayList<SubCategory> subcategory = null;
	public boolean isHot;
	
	public Category() {
		this.subcategory = new ArrayList<SubCategory>();
	}
}
