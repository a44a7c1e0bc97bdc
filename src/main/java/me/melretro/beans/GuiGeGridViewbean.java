/*
 * Holds one String, text_content, in a Serializable bean, and it reads null until setText_content
 * stores a value.
 */
package me.melretro.beans;

import java.io.Serializable;

/**
 * 规格的写法
 */
public class GuiGeGridViewbean implements Serializable {
    String text_content;

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }
}
