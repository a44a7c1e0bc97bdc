/*
 * Wraps one int, img_xq, which reads 0 until setImg_xq is called.
 */
package me.melretro.beans;

public class XQYListviewbean {
    int img_xq;

    public int getImg_xq() {
        return img_xq;
    }

    public void setImg_xq(int img_xq) {
        this.img_xq = img_xq;
    }
}
