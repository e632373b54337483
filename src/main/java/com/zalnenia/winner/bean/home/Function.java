package com.zalnenia.winner.bean.home;

/**
 * One home function icon; the field names match the JSON keys.
 */
public class Function {

    private String name;
    private String image_url;
    private String function_url;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getFunction_url() {
        return function_url;
    }
}
