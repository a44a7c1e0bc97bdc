/*
 * Has the same shape as GuiGeGridViewbean but is a separate type, so an instance of one cannot be
 * assigned to the other.
 */
package me.melretro.beans;

import java.io.Serializable;

/**
 * 规格的写法
 */
public class GuiGeGridViewbeanTwo implements Serializable {
    String text_content;

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }
}
