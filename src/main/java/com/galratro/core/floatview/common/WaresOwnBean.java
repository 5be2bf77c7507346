/*
 * Holds one good the user owns, filled through setters. Only id, type, icon and description have
 * getters, so those are the fields other code can read back.
 */
package com.galratro.core.floatview.common;

/**
 * One good the user has exchanged; numbers are kept as text.
 */
public class WaresOwnBean {

    private String id;
    private String goodId;
    /**
     * The status is stored as raw text, with no meaning checked here.
     */
    private String status;
    /**
     * The type is raw text too, and unlike the status it can be read back through getType.
     */
    private String type;
    private String objectId;
    private String name;
    private String icon;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
