package com.galratro.core.view.navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tab of a NavigationBar: the item layout's icon and label, drawn selected or not.
 */
public class NavigationItemView extends FrameLayout {

    private ImageView mIcon;
    private TextView mText;
    private NavigationEntity mEntity;
    private boolean isAnim;
    private float scaleRatio = 1f;
    private int mTextSelectedColor;
    private int mTextUnSelectedColor;

    public NavigationItemView(Context context) {
        super(context);
    }

    /**
     * Inflates the item layout into this view and finds its icon and label.
     */
    public void setLayoutId(int layoutId, int iconId, int textId, int badgeId) {
        View.inflate(getContext(), layoutId, this);
        mIcon = findViewById(iconId);
        mText = findViewById(textId);
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public void setScaleRatio(float ratio) {
        scaleRatio = ratio;
    }

    public void setBottomNavigationEntity(NavigationEntity entity) {
        mEntity = entity;
        mText.setText(entity.getText());
    }

    public void setTextSelectedColor(int color) {
        mTextSelectedColor = color;
    }

    public void setTextUnSelectedColor(int color) {
        mTextUnSelectedColor = color;
    }

    public void setDefaultState() {
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mEntity != null) {
            refresh();
        }
    }

    /**
     * Draws the icon and label for the current selected state; with animation on, the selected
     * icon is scaled up by the scale ratio.
     */
    public void refresh() {
        boolean selected = isSelected();
        mIcon.setImageResource(selected ? mEntity.getSelectedIcon() : mEntity.getUnselectedIcon());
        mText.setTextColor(selected ? mTextSelectedColor : mTextUnSelectedColor);
        if (isAnim) {
            float scale = selected ? scaleRatio : 1f;
            mIcon.setScaleX(scale);
            mIcon.setScaleY(scale);
        }
    }

    public void setItemIcon(int resId) {
        mIcon.setImageResource(resId);
    }
}
