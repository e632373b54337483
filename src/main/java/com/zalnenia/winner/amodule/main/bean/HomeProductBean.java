package com.zalnenia.winner.amodule.main.bean;

/**
 * One insurance product of the old home page; imgUrl may be relative to the backend head. The
 * field names match the JSON keys.
 */
public class HomeProductBean {

    private String productCode;
    private String productName;
    private String productType;
    private String imgUrl;
    private String label;
    private String remark;

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    /** Never null: an absent image reads as "". */
    public String getImgUrl() {
        return imgUrl == null ? "" : imgUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getRemark() {
        return remark;
    }
}
