/*
 * Holds a user's profile in Data: personal details, contact handles, bank account location and
 * interests. gender and checkEmail are int codes and the rest are text.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

public class MyProfileDataEntity extends VPBaseBean {

	public DataEntity Data;

	public static class DataEntity extends VPBaseBean {
		public String nickname;
		public int gender;
		public String incomeRange;
		public String marry;
		public String school;
		public String email;
		public String passPort;
		public int checkEmail;
		
		public String bankname;
		public String bankaccount;
		public String bank_province;
		public String bank_city;
		public String bank_area;

		public String qq;
		public String weixin;
		public String company;
		public String masterName;
		public String phoneNumber;
		public String integralPhone;
		public String birthday;
		public String occupation;
		public String hb_movie;
		public String hb_music;
		public String hb_area;
		public String note;
		public String personaldesc;
		/**
		 * Typed Object, so a reader must check the runtime type before casting.
		 */
		public Object othercontactsalias;
	}

}
