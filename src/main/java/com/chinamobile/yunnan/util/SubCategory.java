/*
 * Plain data holder for a sub-category record, with four public string fields that start as null.
 */
package com.chinamobile.yunnan.util;

public class SubCategory {

	public String subCategoryId = null;
	public String subCategoryName = null;
	public String subCategoryParentId = null;
	public String subCategorySortId = null;
}
