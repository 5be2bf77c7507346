/*
 * Holds one catalogue good, filled through setters and read through getters. Values such as
 * points, face value and remaining count are kept as strings. introduce holds a JSON object as
 * given.
 */
package com.galratro.core.floatview.common;

import org.json.JSONObject;

/**
 * One good in the mall catalogue; numbers are kept as text.
 */
public class WaresBean {

    private String id;
    private String name;
    private String integral;
    private String description;
    private String title;
    /**
     * The type is raw text with no check here; callers decide what each value means.
     */
    private String type;
    private String faceValue;
    private String icon;
    /**
     * The remaining count is text; a caller that compares it must parse it first.
     */
    private String remainNum;
    private String useEndTime;
    /**
     * The setter stores the JSONObject reference it is handed.
     */
    private JSONObject introduce;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(String remainNum) {
        this.remainNum = remainNum;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    public void setIntroduce(JSONObject introduce) {
        this.introduce = introduce;
    }
}
