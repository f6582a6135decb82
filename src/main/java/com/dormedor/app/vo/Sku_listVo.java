/*
 * Plain data holder for one SKU row, built only of private fields with a matching getter and
 * setter each. No method validates, parses or copies anything: every setter simply overwrites its
 * field and every getter returns it as stored, so String fields start as null and selectStatus
 * starts at 0 until set.
 */
package com.dormedor.app.vo;

public class Sku_listVo {

    /**
     * All ids and counts are kept as Strings, so any comparison or arithmetic on them needs
     * parsing by the caller first.
     */
    private String skuid;
    private String name;
    private String itemid;
    private String shopid;
    /**
     * Each raw value and its _fmt partner are separate fields; setting one never updates the
     * other, so callers must keep the pair in step.
     */
    private String audit_rmbs;
    private String audit_rmbs_fmt;
    private String market_rmbs;
    private String market_rmbs_fmt;
    /**
     * plat_0_stocks and stocks are independent fields with no link between them in this class.
     */
    private String plat_0_stocks;
    private String stocks;
    private String sells;
    private String weight;
    private String shop_skucode;  // 商家sku编码

    /**
     * name_cache is not derived from name; setName leaves it unchanged.
     */
    private String name_cache;
    /**
     * Holds the CartVo reference itself, so changes made through the object returned by getCartVo
     * are seen by every holder of that reference.
     */
    private CartVo cartVo;

    private String orders;
    private int selectStatus;           // 记录选中商品的状态

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getAudit_rmbs() {
        return audit_rmbs;
    }

    public void setAudit_rmbs(String audit_rmbs) {
        this.audit_rmbs = audit_rmbs;
    }

    public String getAudit_rmbs_fmt() {
        return audit_rmbs_fmt;
    }

    public void setAudit_rmbs_fmt(String audit_rmbs_fmt) {
        this.audit_rmbs_fmt = audit_rmbs_fmt;
    }

    public String getMarket_rmbs() {
        return market_rmbs;
    }

    public void setMarket_rmbs(String market_rmbs) {
        this.market_rmbs = market_rmbs;
    }

    public String getMarket_rmbs_fmt() {
        return market_rmbs_fmt;
    }

    public void setMarket_rmbs_fmt(String market_rmbs_fmt) {
        this.market_rmbs_fmt = market_rmbs_fmt;
    }

    public String getPlat_0_stocks() {
        return plat_0_stocks;
    }

    public void setPlat_0_stocks(String plat_0_stocks) {
        this.plat_0_stocks = plat_0_stocks;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getStocks() {
        return stocks;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public String getSells() {
        return sells;
    }

    public void setSells(String sells) {
        this.sells = sells;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getShop_skucode() {
        return shop_skucode;
    }

    public void setShop_skucode(String shop_skucode) {
        this.shop_skucode = shop_skucode;
    }

    public String getName_cache() {
        return name_cache;
    }

    public void setName_cache(String name_cache) {
        this.name_cache = name_cache;
    }

    public CartVo getCartVo() {
        return cartVo;
    }

    public void setCartVo(CartVo cartVo) {
        this.cartVo = cartVo;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    /**
     * Any int is accepted here without a range check.
     */
    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }
}
