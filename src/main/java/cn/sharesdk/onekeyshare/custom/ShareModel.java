/*
 * Holds the content of one share as eight independent string properties, each read and written
 * through a plain getter and setter pair, with no validation and no values derived from one
 * another.
 */
package cn.sharesdk.onekeyshare.custom;

/**
 * 分享内容, 未设置的项为 null
 */
public class ShareModel {

    /**
     * Every field keeps exactly what its setter last stored, including null or an empty string;
     * nothing here checks that a URL field holds a well-formed URL.
     */
    private String title;
    private String titleUrl;
    private String text;
    /**
     * url and titleUrl are separate values, so setting one never fills in the other.
     */
    private String url;
    private String imageUrl;
    private String comment;
    private String site;
    private String siteUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }
}
