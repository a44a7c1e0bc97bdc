/*
 * Holds one list entry's images, texts, price, inventory and id as Strings with plain accessors.
 * Every field starts null, and no value is checked or derived.
 */
package me.melretro.beans;

public class LBXQlistviewbean {
    String img_LBimg;
    String img_little;
    String text_LBtext;
    String text_xinpin;
    String text_jiage;
    String text_fukuan;
    String id;

    /**
     * In Java, accessors may come before the field they use, and the inventory field is declared
     * just below.
     */
    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    /**
     * inventory is a String, so any stock comparison or decrement needs the caller to parse it
     * first.
     */
    String inventory;

    public String getImg_LBimg() {
        return img_LBimg;
    }

    public void setImg_LBimg(String img_LBimg) {
        this.img_LBimg = img_LBimg;
    }


    public String getImg_little() {
        return img_little;
    }

    public void setImg_little(String img_little) {
        this.img_little = img_little;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText_LBtext() {
        return text_LBtext;
    }

    public void setText_LBtext(String text_LBtext) {
        this.text_LBtext = text_LBtext;
    }

    public String getText_xinpin() {
        return text_xinpin;
    }

    public void setText_xinpin(String text_xinpin) {
        this.text_xinpin = text_xinpin;
    }

    public String getText_jiage() {
        return text_jiage;
    }

    public void setText_jiage(String text_jiage) {
        this.text_jiage = text_jiage;
    }

    public String getText_fukuan() {
        return text_fukuan;
    }

    public void setText_fukuan(String text_fukuan) {
        this.text_fukuan = text_fukuan;
    }
}
