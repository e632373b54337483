/*
 * Plain mutable holder for one tracking record. It has four String fields: an event name, a job
 * number, a module name and a module type. Each has a getter and a setter with no checks, so any
 * field may be null until it is set.
 */
package com.zalnenia.winner.amodule.account.bean;

public class TrackBean {

    private String event_name;
    private String job_number;
    private String modular_name;
    private String modular_type;

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getJob_number() {
        return job_number;
    }

    public void setJob_number(String job_number) {
        this.job_number = job_number;
    }

    public String getModular_name() {
        return modular_name;
    }

    public void setModular_name(String modular_name) {
        this.modular_name = modular_name;
    }

    public String getModular_type() {
        return modular_type;
    }

    public void setModular_type(String modular_type) {
        this.modular_type = modular_type;
    }
}
