package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

/**
 * Holds one page of news items with paging counters. Each item has its title, description, images,
 * link, schedule times, ordering and status.
 */
public class MyNewsBean extends VPBaseBean {

	public int PageIndex;
	public int PageSize;
	public int TotalPage;
	public int TotalCount;
	public List<DataBean> Data;

	public static class DataBean extends VPBaseBean {
		public int Appid;
		public String CreateTimeStr;
		public String Createtime;
		public String Creator;
		public String End_time;
		public String Image;
		/**
		 * JGID, Moditime and TypeId are typed Object, so they can hold whatever value was
		 * assigned, and a reader must check the runtime type before casting.
		 */
		public Object JGID;
		public String NewsUrl;
		public Object Moditime;
		public int Newsid;
		public int Orderid;
		public String Seo_Description;
		public String Seo_Keywords;
		public String Seo_Title;
		public String Start_time;
		public String StoryBannerImage;
		public String StoryContentImage;
		public String ShortDescription;
		public String Title;
		public int Type;
		public int Status;

		public Object TypeId;
		/**
		 * is_top is a plain boolean, so it reads as false when never set.
		 */
		public boolean is_top;

	}

}
