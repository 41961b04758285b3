/*
 * A titled group of filter choices with its selected entry; isShowAll, true by default, keeps the
 * group's rows shown.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class FilterTypeGroups extends VPBaseBean
{
    public String title;
    public List<FilterTypeBean> typeBeans;
    public FilterTypeBean selectedType;
    public boolean isShowAll = true;
}
