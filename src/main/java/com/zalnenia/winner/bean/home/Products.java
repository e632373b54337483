package com.zalnenia.winner.bean.home;

import java.util.List;

/**
 * Data of the "PR" section: the hot products.
 */
public class Products {

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    /**
     * One product card; img_url is relative to the backend head. The field names match the JSON
     * keys.
     */
    public static class Product {

        private String product_name;
        private String remark;
        private String img_url;
        private String req_url;

        public String getProduct_name() {
            return product_name;
        }

        public String getRemark() {
            return remark;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getReq_url() {
            return req_url;
        }
    }
}
