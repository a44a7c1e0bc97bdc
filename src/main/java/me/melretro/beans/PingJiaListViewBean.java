/*
 * Holds five String values for one list entry, each with a getter and setter that store and return
 * the reference unchanged. All of them start null.
 */
package me.melretro.beans;

public class PingJiaListViewBean {
    String img_touxiang;
    String text_name;
    String pjcontent;
    String pjtime;
    /**
     * weight is a String, so sorting entries by it needs parsing first, because plain string
     * comparison puts "10" before "9".
     */
    String weight;

    public String getImg_touxiang() {
        return img_touxiang;
    }

    public void setImg_touxiang(String img_touxiang) {
        this.img_touxiang = img_touxiang;
    }

    public String getText_name() {
        return text_name;
    }

    public void setText_name(String text_name) {
        this.text_name = text_name;
    }

    public String getPjcontent() {
        return pjcontent;
    }

    public void setPjcontent(String pjcontent) {
        this.pjcontent = pjcontent;
    }

    public String getPjtime() {
        return pjtime;
    }

    public void setPjtime(String pjtime) {
        this.pjtime = pjtime;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
