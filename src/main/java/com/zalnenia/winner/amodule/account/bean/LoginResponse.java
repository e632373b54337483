package com.zalnenia.winner.amodule.account.bean;

import java.io.Serializable;

/**
 * The decrypted login reply. errorCode "200" means logged in; "202"/"203" ask for the phone
 * check first. currentAdmin is the agent's role. The field names match the JSON keys.
 */
public class LoginResponse implements Serializable {

    private String errorCode;
    private String errorMessage;
    private String currentAdmin;
    private InfoBean info;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCurrentAdmin() {
        return currentAdmin;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The logged-in agent. Cached in ACache under "user_info" and sent to web pages as JSON, so
     * it is Serializable; as an inner class it needs its LoginResponse to be Serializable too.
     */
    public class InfoBean implements Serializable {

        private String agentcode;
        private String name;
        private String mobile1;
        private String idno;
        private String branchtype;
        private String managecom;
        private String integralCode;
        private String integralType;
        private String integralValue;
        private String headUrl;
        private String photo;
        private String macAddress;

        public String getAgentcode() {
            return agentcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile1() {
            return mobile1;
        }

        public void setMobile1(String mobile1) {
            this.mobile1 = mobile1;
        }

        public String getIdno() {
            return idno;
        }

        public String getBranchtype() {
            return branchtype;
        }

        public String getManagecom() {
            return managecom;
        }

        public String getIntegralCode() {
            return integralCode;
        }

        public String getIntegralType() {
            return integralType;
        }

        public String getIntegralValue() {
            return integralValue;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }
}
