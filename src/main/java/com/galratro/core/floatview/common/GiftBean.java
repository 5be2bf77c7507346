/*
 * Holds one gift row's values, all as strings. They are set once in the constructor and read
 * through getters.
 */
package com.galratro.core.floatview.common;

/**
 * One gift row: its code, icon URL, title, description and remaining count text.
 */
public class GiftBean {

    private String id;
    private String giftCode;
    private String icon;
    private String title;
    private String description;
    /**
     * The remaining count is kept as text, so it is shown exactly as given and never used in
     * arithmetic.
     */
    private String count;

    public GiftBean(String id, String giftCode, String icon, String title, String description, String count) {
        this.id = id;
        this.giftCode = giftCode;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.count = count;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCount() {
        return count;
    }
}
