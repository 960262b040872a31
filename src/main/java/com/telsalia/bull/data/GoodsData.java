/*
 * Describes one promoted goods item as eleven text fields and two int fields, with plain accessors
 * only. Prices and the coupon amount are strings, so arithmetic needs parsing. For example,
 * zk_final_price "30.00" minus coupon_amount "5" through BigDecimal gives 25.00. Text fields are
 * null until set, and the int fields read 0.
 */
package com.telsalia.bull.data;

/**
 * 淘宝客商品：plugin.php?id=yz_base:apitb&ac=favoritesItem|material 返回的数组元素。
 */
public class GoodsData {

    private String title;
    private String pict_url;  // 商品主图
    private String item_url;  // 商品详情页
    private String click_url;  // 推广链接
    /**
     * A scheme has to be added before this can be opened as a full URL. click_url is the variant
     * that already has one.
     */
    private String url;  // 无协议头的推广链接
    /**
     * This can be null as well as empty, so test both before showing a coupon.
     */
    private String coupon_info;  // 优惠券说明，空为无券
    private String coupon_amount;  // 优惠券面额（元）
    private String coupon_click_url;  // 领券链接
    /**
     * Like url, this needs a scheme added before it can be opened. coupon_click_url is the form
     * that already has one.
     */
    private String coupon_share_url;  // 无协议头的领券链接
    /**
     * This is a primitive, so an unset value is 0. That lands in the "other" case rather than 1.
     */
    private int user_type;  // 1 天猫，其它为淘宝
    /**
     * This is an int, so an unset value shows as 0 sales rather than as missing.
     */
    private int volume;  // 销量
    private String zk_final_price;  // 折后价
    private String reserve_price;  // 原价

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(String coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public void setCoupon_click_url(String coupon_click_url) {
        this.coupon_click_url = coupon_click_url;
    }

    public String getCoupon_share_url() {
        return coupon_share_url;
    }

    public void setCoupon_share_url(String coupon_share_url) {
        this.coupon_share_url = coupon_share_url;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public void setZk_final_price(String zk_final_price) {
        this.zk_final_price = zk_final_price;
    }

    public String getReserve_price() {
        return reserve_price;
    }

    public void setReserve_price(String reserve_price) {
        this.reserve_price = reserve_price;
    }
}
