package com.zalnenia.winner.amodule.main.bean;

import java.util.ArrayList;

/**
 * The customer list reply. importFlag "1" asks the agent to import contacts, with importPrompt
 * as the message. The field names match the JSON keys.
 */
public class CustomerResponse {

    private String importFlag;
    private String importPrompt;
    private ArrayList<Customer> customerlist;

    public String getImportFlag() {
        return importFlag;
    }

    public String getImportPrompt() {
        return importPrompt;
    }

    public ArrayList<Customer> getCustomerlist() {
        return customerlist;
    }
}
