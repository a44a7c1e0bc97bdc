/*
 * Holds one list item's images, type markers, ids and url as Strings with plain accessors. Two
 * type fields and up to three nested ids sit side by side, and the class keeps no rule between
 * them. Callers choose which fields to read for each item and must expect any of them to be null.
 */
package me.melretro.beans;

public class SYListViewbean {
    String img_title2;
    String img_content;
    String imge_sybiaoti;
    String xinpin_img;
    String xinpin2_img;
    String xinpin3_img;
    /**
     * datatype and itemtype are independent, so setting one never changes the other, and either
     * may be null.
     */
    String datatype;//数据类型
    /**
     * dataid and id are separate strings, and nothing here makes them match.
     */
    String dataid;
    String id;


    String itemtype;//区分数据类型
    /**
     * The three-level ids are not checked as a chain, so idthree may be set while idone is still
     * null.
     */
    String idone;//类型
    String idtwo;//子类型
    String idthree;//子类型子类型ID

    /**
     * url is kept verbatim, with no parsing or encoding applied.
     */
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getIdone() {
        return idone;
    }

    public void setIdone(String idone) {
        this.idone = idone;
    }

    public String getIdtwo() {
        return idtwo;
    }

    public void setIdtwo(String idtwo) {
        this.idtwo = idtwo;
    }

    public String getIdthree() {
        return idthree;
    }

    public void setIdthree(String idthree) {
        this.idthree = idthree;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getImg_title2() {
        return img_title2;
    }

    public void setImg_title2(String img_title2) {
        this.img_title2 = img_title2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_content() {
        return img_content;
    }

    public void setImg_content(String img_content) {
        this.img_content = img_content;
    }

    public String getImge_sybiaoti() {
        return imge_sybiaoti;
    }

    public void setImge_sybiaoti(String imge_sybiaoti) {
        this.imge_sybiaoti = imge_sybiaoti;
    }

    public String getXinpin_img() {
        return xinpin_img;
    }

    public void setXinpin_img(String xinpin_img) {
        this.xinpin_img = xinpin_img;
    }

    public String getXinpin2_img() {
        return xinpin2_img;
    }

    public void setXinpin2_img(String xinpin2_img) {
        this.xinpin2_img = xinpin2_img;
    }

    public String getXinpin3_img() {
        return xinpin3_img;
    }

    public void setXinpin3_img(String xinpin3_img) {
        this.xinpin3_img = xinpin3_img;
    }
}
