/*
 * Holds four String values for one record. Its fields are private, making it the only bean in this
 * package whose values can be reached only through the getters and setters.
 */
package me.melretro.beans;

public class MyMoneybean {
    private String text_dingdanhao;
    private String text_username;
    private String text_time;
    /**
     * text_jine is stored as text, and no amount parsing or sign handling happens here.
     */
    private String text_jine;

    public String getText_dingdanhao() {
        return text_dingdanhao;
    }

    public void setText_dingdanhao(String text_dingdanhao) {
        this.text_dingdanhao = text_dingdanhao;
    }

    public String getText_username() {
        return text_username;
    }

    public void setText_username(String text_username) {
        this.text_username = text_username;
    }

    public String getText_time() {
        return text_time;
    }

    public void setText_time(String text_time) {
        this.text_time = text_time;
    }

    public String getText_jine() {
        return text_jine;
    }

    public void setText_jine(String text_jine) {
        this.text_jine = text_jine;
    }
}
