package com.galratro.core.floatview.common;

/**
 * One points task: the project and the action it is claimed under, the points text, its
 * description, the status code ("0" claimed, "1" claimable, "2" pending, "3" count shown) and the
 * remaining count.
 */
public class IntegralBean {

    private int projectId;
    private int actionId;
    private String integral;
    private String description;
    private String status;
    private String count;

    public IntegralBean(int projectId, int actionId, String integral, String description, String status, String count) {
        this.projectId = projectId;
        this.actionId = actionId;
        this.integral = integral;
        this.description = description;
        this.status = status;
        this.count = count;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getIntegral() {
        return integral;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }
}
