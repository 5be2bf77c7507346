package com.galratro.core.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer service contacts from the server's init answer: QQ numbers, phone numbers and the
 * service hours.
 */
public class FeedbackInfo {
    private List<String> qq = new ArrayList<>();
    private List<String> tel = new ArrayList<>();
    private String time_range;

    public List<String> getQq() {
        return qq;
    }

    public List<String> getTel() {
        return tel;
    }

    public String getTime_range() {
        return time_range;
    }

}
