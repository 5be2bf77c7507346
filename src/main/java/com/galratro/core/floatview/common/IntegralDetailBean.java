/*
 * Holds one points record, filled field by field through setters and read back through getters.
 * Every value, the points and time included, stays a string.
 */
package com.galratro.core.floatview.common;

/**
 * One points record, every field kept as the text shown.
 */
public class IntegralDetailBean {

    private String id;
    private String integral;
    private String description;
    /**
     * The status is raw text; this class neither checks it nor gives it a meaning.
     */
    private String status;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
