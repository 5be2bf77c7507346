/*
 * Builds a row or column of equally weighted NavigationItemView children, one per
 * NavigationEntity, and tracks which one is selected. Item style comes from setItem and setAnim,
 * and is read only when bindEntities creates the items, so those calls go first. Each item's tag
 * holds its index. A click reads that index, refreshes the item, and then either moves the
 * selection through setCurrentPosition or reports the already selected index to the
 * ItemSelectListener again.
 */
package com.galratro.core.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "BottomNavigationBar";

    /**
     * The bar's own list: bindEntities clears and refills it, so later changes to the caller's
     * list do not reach the bar.
     */
    private List<NavigationEntity> entities = new ArrayList<>();
    private ItemSelectListener itemSelectListener;
    /**
     * The selected item, kept in step with mCurrentPosition; it is null until the first
     * setCurrentPosition after bindEntities.
     */
    private NavigationItemView mCurrentItem;
    /**
     * Copied into each item when addItems creates it, so changing these later does not restyle
     * items that already exist.
     */
    private int mItemLayout, mIconId, mTextId, mBadgeId, mTextSelectedColor, mTextUnSelectedColor;

    private boolean isAnim;
    private float scaleRatio;
    /**
     * Mirrors the value given to setOrientation so addItems knows which side gets the zero size;
     * it starts as horizontal, the LinearLayout default.
     */
    private int mOrientation = LinearLayout.HORIZONTAL;
    private static final String DEFAULT_SELECTED_COLOR = "#2B80F7";
    private static final String DEFAULT_UNSELECTED_COLOR = "#ECECEF";
    /**
     * -1 means no selection; getChildAt(-1) yields null, so the first setCurrentPosition has no
     * previous item to clear.
     */
    private int mCurrentPosition = -1;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    /**
     * 这里设置视图item的样式
     *
     * @param itemLayout   视图item
     * @param itemIconId   图标id
     * @param itemTextId   图标文字id
     * @param itemBadgeId  角标id
     */
    public void setItem(int itemLayout, int itemIconId, int itemTextId,
                                       int itemBadgeId) {
        this.mItemLayout = itemLayout;
        this.mIconId = itemIconId;
        this.mTextId = itemTextId;
        this.mBadgeId = itemBadgeId;
    }

    /**
     * 图标实体类
     * @param entities 图标实体数组
     */
    public void bindEntities(List<NavigationEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        // A second call replaces the items, and nothing is selected until setCurrentPosition.
        removeAllViews();
        mCurrentPosition = -1;
        mCurrentItem = null;
        addItems();
    }

    /**
     * Sets the defaults: both text colours parsed from the hex constants, no animation, scale 1.1,
     * and an item layout of -1 until setItem supplies one.
     */
    private void init(Context context, AttributeSet attrs){
        mTextSelectedColor = Color.parseColor(DEFAULT_SELECTED_COLOR);
        mTextUnSelectedColor = Color.parseColor(DEFAULT_UNSELECTED_COLOR);
        isAnim = false;
        scaleRatio = 1.1f;
        mItemLayout = -1;
    }

    private void addItems(){
        if(!entities.isEmpty()){
            // A zero size on the main axis plus weight 1 splits the space equally: three items in
            // a 900px wide horizontal bar get 300px each.
            LayoutParams layoutParams = new LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            if(mOrientation == LinearLayout.VERTICAL){
                layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, 0);
            }
            layoutParams.weight = 1;
            for(int i = 0; i < entities.size(); i++){
                NavigationEntity itemEntity = entities.get(i);
                NavigationItemView item = new NavigationItemView(getContext());
                    item.setLayoutId(mItemLayout, mIconId, mTextId, mBadgeId);
                    item.setAnim(isAnim);
                    item.setScaleRatio(scaleRatio);
                    item.setBottomNavigationEntity(itemEntity);
                    item.setTextSelectedColor(mTextSelectedColor);
                    item.setTextUnSelectedColor(mTextUnSelectedColor);
                    // onClick casts this tag back to int; it equals the child index because
                    // bindEntities removes all views before adding.
                    item.setTag(i);
                    addView(item, layoutParams);
                    item.setOnClickListener(this);
                    item.setDefaultState();
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        mOrientation = orientation;
    }

    @Override
    public void onClick(View view) {
        int currentPosition = (int) view.getTag();
        refreshItem(currentPosition);
        // On a reselect the listener is told again. A new position goes through
        // setCurrentPosition, which sends its own notification, so each click gives one
        // onItemSelect when a listener is set.
        if(currentPosition == mCurrentPosition && itemSelectListener!=null){
            itemSelectListener.onItemSelect(currentPosition);
        } else if(currentPosition != mCurrentPosition){
            setCurrentPosition(currentPosition);
        }

    }

    /**
     * 点击item回调事件，这里实现跳转事件
     * @param listener
     */
    public void setItemSelectListener(ItemSelectListener listener){
        this.itemSelectListener = listener;
    }

    /**
     * 之前如果已选中状态则为之前位置的图标状态做清空操作
     * 选中现在被点击的图标为选中状态
     * @param position 被点击的item的位置
     */
    public void setCurrentPosition(int position) {
        int childCount = getChildCount();
        NavigationItemView currentView = null;
        NavigationItemView lastItemView = null;
        // Does nothing when there are no children, when position is past the last child, or when
        // position is already selected; with 4 items, setCurrentPosition(4) is ignored.
        if(childCount!=0 && position<childCount && position != mCurrentPosition) {
            // The old item is deselected before the new one is selected, and both fields are then
            // updated so setItemIcon acts on the new item.
            lastItemView = (NavigationItemView) getChildAt(mCurrentPosition);
            currentView = (NavigationItemView) getChildAt(position);
            if(lastItemView != null) {
                lastItemView.setSelected(false);
            }
            if (currentView != null) {
                currentView.setSelected(true);
            }
            mCurrentPosition = position;
            mCurrentItem = currentView;
            if(itemSelectListener!=null){
                itemSelectListener.onItemSelect(position);
            }
        }
    }

    /**
     * Item被点击回调
     */
    public interface ItemSelectListener {
        void onItemSelect(int position);
    }

    public void refreshItem(int position) {
        // Looks the child up by index, so position must be a valid child index.
        NavigationItemView itemView = (NavigationItemView)getChildAt(position);
        itemView.refresh();
    }

    public void setAnim(boolean anim) {
        // Read only when addItems builds items, so it affects only the next bindEntities.
        isAnim = anim;
    }

    /**
     * 设置当前item的图标
     * @param resId 图标资源id
     */
    public void setItemIcon(int resId) {
        // Changes only the selected item's icon, so a selection must exist, made by
        // setCurrentPosition after the last bindEntities.
        mCurrentItem.setItemIcon(resId);
    }
}
