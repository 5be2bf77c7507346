/*
 * Horizontal pager that lays its children side by side, one width apart, and shows a page by
 * scrolling to its offset. Touch handling stays off until setCanScroll(true). Then
 * onInterceptTouchEvent claims mostly horizontal moves, a GestureDetector drags the content with
 * scrollBy, and on release onTouchEvent snaps to a child index with the Scroller, which
 * computeScroll advances frame by frame. If that release passed 50px, it also steps position
 * through the bound view list, reports the change to the PageChangeListener and swaps the
 * displayed child with setCurrentView. startX and endX are shared by the intercept and touch
 * paths.
 */
package com.galratro.core.view.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 自定义ViewPager
 */
public class CustomViewPager extends ViewGroup {

    private static final String TAG = CustomViewPager.class.getSimpleName();
    /**
     * 保存所有的视图
     */
    private ArrayList<View> views;
    /**
     * 第一个手指按下的位置
     */
    private float startX;
    /**
     * 手指最后移动到的位置
     */
    private float endX;
    /**
     * 当前的位置
     */
    private int position = 0;

    /**
     * 处理对视图的滑动
     */
    private Scroller mScroller;
    /**
     * 手势识别器
     */
    private GestureDetector gestureDetector;
    /**
     * 是否能够滑动
     */
    private boolean canScroll = false;

    /**
     * Drag length in pixels, in either direction, that a release must exceed to change position.
     */
    private float horizontalMinDistance = 50;
    private int interval = 0;
    /**
     * 回调接口
     */
    private PageChangeListener pageChangeListener;

    /**
     * scrollDistance holds the last distance toScroller computed; stepScrollX is the offset the
     * handler steps through.
     */
    private int scrollDistance;
    private int stepScrollX = 10;
    /**
     * Child index the Scroller snaps to; it carries over from one gesture to the next.
     */
    private int tempIndex;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    void initView(Context context, AttributeSet attributeSet) {
        mScroller = new Scroller(context);
        // 实例化手势识别对象
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a left drag is positive and
                // the content follows the finger.
                scrollBy((int) distanceX, 0);
                return true;
            }
        });
    }

    private int getViewSize() {
        // Zero when no list is bound, which makes both page-step checks in onTouchEvent fail.
        return views == null ? 0 : views.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int childMode = MeasureSpec.getMode(widthMeasureSpec);

        int viewWidth = MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight);
        int viewHeight = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAtView = getChildAt(i);
            // Every child is measured with the pager's own width and height specs.
            childAtView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAtView = getChildAt(i);
            // Child i spans x from i*width to (i+1)*width at full height, so a scroll x of k*width
            // shows child k; with width 1080, child 2 sits at 2160 to 3240.
            childAtView.layout(i * getWidth(), 0, getWidth() * (i + 1), getHeight());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    scrollTo(stepScrollX, getScrollY());
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 1:
                    if (stepScrollX < scrollDistance) {
                        stepScrollX += stepScrollX;
                        scrollTo(stepScrollX, getScrollY());
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    };

    /**
     * 事件转变者
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 需要判断当前的Pager 可否滑动
        if (!canScroll) {
            return false;
        }
        super.onTouchEvent(ev);
        // 使用手势识别
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                endX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A release past half the width moves the snap target by one child. Width 1080
                // gives 540, so a drag of 700 moves to the next or previous child and a drag of
                // 300 stays.
                int halfWidth = getWidth() / 2;
                if (halfWidth < (startX - endX)) {
                    tempIndex = tempIndex + 1;
                } else if (halfWidth < (endX - startX)) {
                    tempIndex = tempIndex - 1;
                }
                // Keeps the target within the existing children, so the Scroller does not aim
                // before the first child or past the last.
                if (tempIndex < 0) {
                    // 第一页
                    tempIndex = 0;
                } else if (tempIndex > getChildCount() - 1) {
                    tempIndex = getChildCount() - 1;
                }
                /**
                 * 滑动
                 */
                toScroller(tempIndex);
                // Positive when the finger moved left. startX 900 and endX 200 give 700, above 50,
                // so position rises by one if a later page exists; a drag of 30 either way changes
                // nothing.
                interval = (int) (startX - endX);
                /***
                 * 判断是否应该翻页>
                 */
                if (interval < -horizontalMinDistance) {
                    // 显示上一页
                    if (position > 0 && position <= getViewSize() - 1) {
                        position--;
                        // Called after position changes but before the child is swapped, and
                        // called directly, so the listener must be set before a page-turning
                        // swipe.
                        pageChangeListener.onPageChanged(position);
                        setCurrentView(position);
                    }
                } else if (interval > horizontalMinDistance) {
                    // 显示下一页
                    if (position >= 0 && position < getViewSize() - 1) {
                        position++;
                        pageChangeListener.onPageChanged(position);
                        setCurrentView(position);
                    }
                }
                break;
        }
        // Once scrolling is enabled every event is consumed, so the pager keeps the DOWN and the
        // later moves reach it.
        return true;
    }

    public void toScroller(int tempIndex) {
        // scrollDistance is the distance from the current scroll to the target page's left edge. It is also
        // the duration in milliseconds, so 540px animates over 540ms.
        scrollDistance = getWidth() * tempIndex - getScrollX();
        stepScrollX = 0;
        // invalidate leads to a draw that calls computeScroll, which reads the Scroller started
        // next. With width 1080, tempIndex 1 and scrollX 300, the distance is 780 and the scroll
        // ends at 1080.
        invalidate();
        mScroller.startScroll(getScrollX(), getScrollY(), scrollDistance, Math.abs(scrollDistance));
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            int curX = mScroller.getCurrX();
            // Only x comes from the Scroller and y is set to 0; each invalidate asks for another
            // frame until computeScrollOffset returns false.
            scrollTo(curX, 0);
            invalidate();
        }
    }

    float mystartX, mystartY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false on DOWN so children still get the gesture. A MOVE is taken over only when it
        // is more horizontal than vertical and over 6px from the down point: dx 10 with dy 4
        // intercepts, dx 5 does not.
        boolean result = false;
        // 需要判断当前的Pager 可否滑动
        if (!canScroll) {
            return false;
        }
        super.onInterceptTouchEvent(ev);
        // 使用手势识别
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mystartX = ev.getX();
                mystartY = ev.getY();
                // Every down passes here, also one that a child takes before the move is
                // intercepted and onTouchEvent never sees; a tap that does not move ends where it
                // started.
                startX = endX = mystartX;
                break;
            case MotionEvent.ACTION_MOVE:
                float myendX = ev.getX();
                float myendY = ev.getY();
                float jueduiX = Math.abs(myendX - mystartX);
                float jueduiY = Math.abs(myendY - mystartY);
                result = jueduiX > jueduiY && Math.abs(jueduiX) > 6;
                break;
        }
        return result;
    }

    /**
     * 向容器 CustomViewPager 中添加View
     */
    @Override
    public void addView(View child) {
        // Only this one-argument form replaces: each call through it leaves the given view as the
        // only child, which onLayout places at x 0.
        removeAllViews();
        super.addView(child);
    }

    /**
     * 设置当前的页面
     */
    public void setCurrentView(int position) {
        // position is stored even with no list bound; with a list it must be a valid index into
        // it.
        setPosition(position);
        if (views != null) {
            addView(views.get(position));
        }
    }

    /**
     * 外部绑定要显示的View
     */
    public void bindViews(ArrayList<View> list) {
        // The bound list sets the page count that onTouchEvent checks position against.
        views = list;
    }

    /**
     * Page是否可以滑动
     */
    public void setCanScroll(boolean canScroll) {
        // When false, both touch methods return false at once and children receive the events.
        this.canScroll = canScroll;
    }

    public interface PageChangeListener {
        void onPageChanged(int position);
    }

    public int getPosition() {
        return position;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

}
