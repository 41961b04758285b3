/*
 * Holds one comment record as public fields with no behaviour: its text, score, author, dates and
 * owning product or sub-order.
 */
package com.welretra.ppshare.store.bean;

public class CommentInfoBean {

    public String Comment;
    public String CreateDate;
    public String CreateDateStr;
    public int CreateUserId;
    public String CreateUserName;
    public int ID;
    public int IsDelete;
    public int ProductId;
    public String ProductName;
    public int Score;
    public int StoreMasterId;
    public String SubOrderNo;
    public String TelPhone;


}
