/*
 * Brand search data: city names, banner strings, categories, hot brands and hot product strings.
 * FilterTypeFragment turns category id and title, each area, and hot brand id and brandname into
 * filter choices.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class SearchBrandListBean extends VPBaseBean {

	public List<String> areas;
	public List<String> bannar;
	public List<CategoryEntity> category;
	public List<HotBrandsEntity> hotBrands;
	public List<String> hotProducts;

	public static class CategoryEntity extends VPBaseBean {

		public int id;
		public String title;
	}

	/**
	 * Only id and brandname are read by FilterTypeFragment; the other fields travel along with
	 * each record.
	 */
	public static class HotBrandsEntity extends VPBaseBean {

		public int id;
		public int appid;
		public String brandname;
		public String logo;
		public String createtime;
		public int is_delete;
		public int isshow;
		public String aliasname;
		public int jgid;
		public int sort_id;
		public String pinyin;
	}
}
