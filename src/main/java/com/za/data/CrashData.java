package com.za.data;

/**
 * A crash or caught exception, sent inside AppPerData.
 */
public class CrashData {

    public String name;
    public String description;
    public long logtime;

    @Override
    public String toString() {
        return "CrashData{name=" + name + ", description=" + description + ", logtime=" + logtime + "}";
    }
}
