package com.zalnenia.winner.amodule.account.bean;

/**
 * The decrypted agent detail reply; info carries the agent's bound phone number.
 */
public class AgentDetailResponse {

    private String errorCode;
    private String errorMessage;
    private InfoBean info;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        private String mobile1;

        public String getMobile1() {
            return mobile1;
        }
    }
}
