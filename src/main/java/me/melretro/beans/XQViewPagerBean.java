/*
 * Wraps one String, img, which reads null until setImg stores it.
 */
package me.melretro.beans;

public class XQViewPagerBean {
    String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
