package com.galratro.core.view.navigation;

/**
 * One navigation tab: its label and the icons shown when it is not selected and when it is.
 */
public class NavigationEntity {

    private String text;
    private int unselectedIcon;
    private int selectedIcon;

    public NavigationEntity(String text, int unselectedIcon, int selectedIcon) {
        this.text = text;
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
    }

    public String getText() {
        return text;
    }

    public int getUnselectedIcon() {
        return unselectedIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }
}
