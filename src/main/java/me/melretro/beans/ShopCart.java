package me.melretro.beans;

/**
 * 购物车表（xUtils 实体，id 为主键）
 */
public class ShopCart {
    String id;
    String content;
    String sku;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
