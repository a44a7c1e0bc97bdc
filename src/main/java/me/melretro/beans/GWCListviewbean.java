/*
 * Holds one list row as three int fields and six String fields, each with a plain getter and
 * setter. Nothing is derived or validated, so a reader gets exactly what the caller stored.
 */
package me.melretro.beans;

public class GWCListviewbean {
    /**
     * img_list is an int here, unlike the String img_list in DaiFuKuanbean. The int fields read 0
     * until set, so a stored 0 cannot be told apart from a value that was never set.
     */
    int img_list;
    String text_list;
    String text_chicun;
    String text_jiage;
    /**
     * text_shuliang is text, so a caller must parse it before changing a quantity or combining it
     * with text_jiage.
     */
    String text_shuliang;
    int img_youhui;
    int img_youhui2;
    String text_youhui;
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getImg_youhui() {
        return img_youhui;
    }

    public void setImg_youhui(int img_youhui) {
        this.img_youhui = img_youhui;
    }

    public int getImg_youhui2() {
        return img_youhui2;
    }

    public void setImg_youhui2(int img_youhui2) {
        this.img_youhui2 = img_youhui2;
    }

    public int getImg_list() {
        return img_list;
    }

    public void setImg_list(int img_list) {
        this.img_list = img_list;
    }

    public String getText_youhui() {
        return text_youhui;
    }

    public void setText_youhui(String text_youhui) {
        this.text_youhui = text_youhui;
    }

    public String getText_list() {
        return text_list;
    }

    public void setText_list(String text_list) {
        this.text_list = text_list;
    }

    public String getText_chicun() {
        return text_chicun;
    }

    public void setText_chicun(String text_chicun) {
        this.text_chicun = text_chicun;
    }

    public String getText_jiage() {
        return text_jiage;
    }

    public void setText_jiage(String text_jiage) {
        this.text_jiage = text_jiage;
    }

    public String getText_shuliang() {
        return text_shuliang;
    }

    public void setText_shuliang(String text_shuliang) {
        this.text_shuliang = text_shuliang;
    }
}
