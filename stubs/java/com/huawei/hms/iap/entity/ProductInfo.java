// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.entity.ProductInfo (not served by any registry).
package com.huawei.hms.iap.entity;

/**
 * HMS's ProductInfo also gives name, currency and micros price.
 */
public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String price;

    public ProductInfo(String productId, int priceType, String price) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPrice() {
        return price;
    }
}
