/*
 * Holds a Data list of recommended activities. Each DataBean carries an activity's names, images,
 * links, sale window, prices, rebates and a goodslist of GoodsListBean entries. Its appointment
 * fields describe a reservation stage with its own prices and start and end times.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class RecommednActiveBean extends VPBaseBean {

	public List<DataBean> Data;

	public static class DataBean {

		public String ActivityShareUrl;
		public String activityName;
        public String coverImage;
		public String description;
		public String activityImage;
		public String productId;
		public String endTime;
		public String id;
		public int productShowType;
		public String startTime;
		public String img_url;
		public String title;
		public String img_y;
		public String link_url;
		public int virtual_type;
		public String sales;
		public String thumbnails;
		public String SellStartTime;
		public String addTime;
		public String previewUrl;
		public List<GoodsListBean> goodslist;
		public String activityUrl;
		public String rebates;
		public String sell_price;
		public String market_price;

		/**
		 * isAllAppointment is a String rather than a boolean, so it holds whatever text marks the
		 * state.
		 */
		public String isAllAppointment;
		public String appointmentPrice;//预约金额
		public String appointmentProductPrice;//预约产品的金额
		public String appointmentStartTime;//预约开始时间
		public String appointmentEndTime;//预约结束时间
		public String SellEndTime;//活动结束时间
		public String CountDownSeconds;// 活动段中时间
		public String TotalSeconds;// 活动持续时间
	}

	/**
	 * Shares most display fields with DataBean and adds summary and an int type, but has no price,
	 * sales, rebate or appointment fields.
	 */
	public static class GoodsListBean {

		public String activityName;
		public String coverImage;
		public String description;
		public String activityImage;
		public String productId;
		public String endTime;
		public String id;
		public int productShowType;
		public String startTime;
		public String ActivityShareUrl;
		public String img_url;
		public String title;
		public String summary;
		public int type;
		public String thumbnails;
		public String addTime;
		public String activityUrl;
	}
}
