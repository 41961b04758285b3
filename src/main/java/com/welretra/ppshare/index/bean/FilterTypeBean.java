/*
 * One selectable filter choice: id, label, selection mark and its group's title.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

public class FilterTypeBean extends VPBaseBean
{
    public int type;
    public String name;
    public boolean isSelected;
    public String title;

}
