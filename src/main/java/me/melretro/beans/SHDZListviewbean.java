package me.melretro.beans;

/**
 * 收货地址（text_number 为地区，text_dizhi 为电话）
 */
public class SHDZListviewbean {
    String id;
    String text_name;
    String text_number;
    String text_dizhi;
    String xiangxidizhi;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText_name() {
        return text_name;
    }

    public void setText_name(String text_name) {
        this.text_name = text_name;
    }

    public String getText_number() {
        return text_number;
    }

    public void setText_number(String text_number) {
        this.text_number = text_number;
    }

    public String getText_dizhi() {
        return text_dizhi;
    }

    public void setText_dizhi(String text_dizhi) {
        this.text_dizhi = text_dizhi;
    }

    public String getXiangxidizhi() {
        return xiangxidizhi;
    }

    public void setXiangxidizhi(String xiangxidizhi) {
        this.xiangxidizhi = xiangxidizhi;
    }
}
