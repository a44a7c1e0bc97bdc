/*
 * Carries the data of one order entry as plain String fields, each with a getter and setter that
 * only read or store the reference. Nothing is computed, parsed or checked. Amounts, counts, times
 * and states stay as text, and every field reads null until its setter runs. Outer-level values
 * (text_mtime, text_zongjine and text_yunfei, per their comments) sit beside per-item ones, so one
 * instance can carry both levels and callers decide which to fill.
 */
package me.melretro.beans;

public class DaiFuKuanbean {
    /**
     * Fields have package access, so other classes in me.melretro.beans can read or write them
     * directly and bypass the accessors.
     */
    String img_list;
    String text_list;
    String text_chicun;
    /**
     * text_jiage and text_jine are separate strings, and neither is derived from the other or from
     * text_number. Callers must keep them consistent.
     */
    String text_jiage;
    String text_jine;
    String text_number;
    String text_zhuangtai;
    String text_code;
    String text_dizhi;
    String text_time;

    /**
     * The ids below are opaque strings with no enforced format or non-null rule, so both an empty
     * string and null are accepted.
     */
    String goodsId;
    String orderItemsid;
    /**
     * orderItemsOrderStateValue is a third state field alongside orderStateValue and
     * porderStateValue. None of the three changes when another is set.
     */
    String orderItemsOrderStateValue;
    String text_mtime;//外层的时间
    /**
     * Totals arrive as text, so a caller must parse a value such as "12.50" before any arithmetic.
     * This class does no rounding or currency handling.
     */
    String text_zongjine;//外层的总金额
    String text_yunfei;//外层的运费

    String text_mcode;
    String text_kuaidi;//快递名称
    String text_guige;//商品的规格

    /**
     * Child and parent states are stored side by side with no link, so changing the child state
     * never alters porderStateValue.
     */
    String orderStateValue;//订单的详细状态
    String porderStateValue;//父订单的详细状态

    String orderCode;//Ⅰ订单编号
    /**
     * orderId and porderId are set independently, and nothing checks that the child belongs to the
     * parent.
     */
    String orderId;//子订单ID
    String porderId;//父订单ID

    /**
     * type is free text with no set of allowed values defined here. Callers branching on it must
     * handle null and unknown strings.
     */
    String type;

    String shouhuoren;//收货人

    String shouhuodizhi;//收货地址
    /**
     * shifukuan is kept apart from text_zongjine and text_yunfei and is never computed from them.
     */
    String shifukuan;//实付款

    /**
     * Each accessor pair only reads or replaces its field. A setter called twice keeps the last
     * value, and a getter called before any setter returns null.
     */
    public String getShouhuoren() {
        return shouhuoren;
    }

    public void setShouhuoren(String shouhuoren) {
        this.shouhuoren = shouhuoren;
    }

    public String getShouhuodizhi() {
        return shouhuodizhi;
    }

    public void setShouhuodizhi(String shouhuodizhi) {
        this.shouhuodizhi = shouhuodizhi;
    }

    public String getShifukuan() {
        return shifukuan;
    }

    public void setShifukuan(String shifukuan) {
        this.shifukuan = shifukuan;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPorderId() {
        return porderId;
    }

    public void setPorderId(String porderId) {
        this.porderId = porderId;
    }

    public String getOrderStateValue() {
        return orderStateValue;
    }

    public void setOrderStateValue(String orderStateValue) {
        this.orderStateValue = orderStateValue;
    }

    public String getPorderStateValue() {
        return porderStateValue;
    }

    public void setPorderStateValue(String porderStateValue) {
        this.porderStateValue = porderStateValue;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getText_kuaidi() {
        return text_kuaidi;
    }

    public void setText_kuaidi(String text_kuaidi) {
        this.text_kuaidi = text_kuaidi;
    }

    public String getOrderItemsid() {
        return orderItemsid;
    }

    public void setOrderItemsid(String orderItemsid) {
        this.orderItemsid = orderItemsid;
    }

    public String getOrderItemsOrderStateValue() {
        return orderItemsOrderStateValue;
    }

    public void setOrderItemsOrderStateValue(String orderItemsOrderStateValue) {
        this.orderItemsOrderStateValue = orderItemsOrderStateValue;
    }

    public String getText_guige() {
        return text_guige;
    }

    public void setText_guige(String text_guige) {
        this.text_guige = text_guige;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getText_mcode() {
        return text_mcode;
    }

    public void setText_mcode(String text_mcode) {
        this.text_mcode = text_mcode;
    }

    public String getText_mtime() {
        return text_mtime;
    }

    public void setText_mtime(String text_mtime) {
        this.text_mtime = text_mtime;
    }

    public String getText_yunfei() {
        return text_yunfei;
    }

    public void setText_yunfei(String text_yunfei) {
        this.text_yunfei = text_yunfei;
    }

    public String getText_zongjine() {
        return text_zongjine;
    }

    public void setText_zongjine(String text_zongjine) {
        this.text_zongjine = text_zongjine;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText_number() {
        return text_number;
    }

    public void setText_number(String text_number) {
        this.text_number = text_number;
    }

    public String getText_jine() {
        return text_jine;
    }

    public void setText_jine(String text_jine) {
        this.text_jine = text_jine;
    }

    public String getText_zhuangtai() {
        return text_zhuangtai;
    }

    public void setText_zhuangtai(String text_zhuangtai) {
        this.text_zhuangtai = text_zhuangtai;
    }

    public String getText_code() {
        return text_code;
    }

    public void setText_code(String text_code) {
        this.text_code = text_code;
    }

    public String getText_dizhi() {
        return text_dizhi;
    }

    public void setText_dizhi(String text_dizhi) {
        this.text_dizhi = text_dizhi;
    }

    public String getText_time() {
        return text_time;
    }

    public void setText_time(String text_time) {
        this.text_time = text_time;
    }

    public String getImg_list() {
        return img_list;
    }

    public void setImg_list(String img_list) {
        this.img_list = img_list;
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
}
