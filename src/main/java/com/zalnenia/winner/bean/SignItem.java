package com.zalnenia.winner.bean;

/**
 * One sign-in slot of the day. type "1" is the daily sign-in; isOk 1 means signing in is open,
 * 2 signing out, other values describe why neither is possible. A slot tied to a training course
 * names it in trainCourse and trainCode. The field names match the JSON keys.
 */
public class SignItem {

    private String id;
    private String name;
    private String type;
    private String signinTime;
    private String signoutTime;
    private int isOk;
    private String trainCourse;
    private String trainCode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public String getSignoutTime() {
        return signoutTime;
    }

    public int getIsOk() {
        return isOk;
    }

    public String getTrainCourse() {
        return trainCourse;
    }

    public String getTrainCode() {
        return trainCode;
    }
}
