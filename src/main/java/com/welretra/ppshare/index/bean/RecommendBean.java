/*
 * Pairs an int type tag with an arbitrary object, both set through the constructor.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

public class RecommendBean extends VPBaseBean
{
	public int type;
	public Object obj;
	public RecommendBean(int type,Object obj){
		this.type = type;
		this.obj = obj;
	}
	

}
