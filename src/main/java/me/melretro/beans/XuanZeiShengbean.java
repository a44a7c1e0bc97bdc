/*
 * Pairs a text_sheng string with an id string. Both start null, and nothing ties one to the other.
 */
package me.melretro.beans;

public class XuanZeiShengbean {
    String text_sheng;
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText_sheng() {
        return text_sheng;
    }

    public void setText_sheng(String text_sheng) {
        this.text_sheng = text_sheng;
    }
}
