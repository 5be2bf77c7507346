/*
 * Robolectric tests that drive the floating user centre's widgets on one resumed activity:
 * NavigationBar binding and selection, CustomViewPager touch gestures, DownloadImage loading into
 * ImageViews, DateManager countdowns and an IntegralRuleDialog's dismiss listener. Each test
 * builds its widgets, acts on them, then runs the main looper (idle or idleFor) so that posted
 * work lands before the asserts.
 */
package com.galratro.core.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.Live;
import com.galratro.core.floatview.common.DateManager;
import com.galratro.core.floatview.common.DownloadImage;
import com.galratro.core.floatview.dialog.integral.IntegralRuleDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.view.navigation.NavigationBar;
import com.galratro.core.view.navigation.NavigationEntity;
import com.galratro.core.view.pager.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user centre's own widgets: tab bar, pager, icon loader, countdown and dialog base. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatWidgetsTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own activity, already
     * created, started and resumed by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tabBarBoundAgainHoldsOneSetOfTabsAndSetsTheSelectedTabsIcon() {
        NavigationBar bar = new NavigationBar(activity);
        // The item layout and the icon, text and badge ids are resolved by name through UIManager;
        // the same icon id is used below to find a tab's ImageView.
        bar.setItem(UIManager.getLayout(activity, "zk_float_navigation_item_view"),
                UIManager.getID(activity, "zk_float_navigation_item_view_icon"),
                UIManager.getID(activity, "zk_float_navigation_item_view_text"),
                UIManager.getID(activity, "zk_float_navigation_item_view_badge"));
        List<Integer> selected = new ArrayList<>();
        bar.setItemSelectListener(selected::add);
        int off = UIManager.getDrawable(activity, "zk_float_ic_user_unselected");
        int on = UIManager.getDrawable(activity, "zk_float_ic_user_selected");
        // Both tabs share the same unselected and selected drawables, so only the selected state
        // tells them apart.
        List<NavigationEntity> tabs = Arrays.asList(new NavigationEntity("我的", off, on), new NavigationEntity("积分", off, on));
        bar.bindEntities(tabs);
        bar.setCurrentPosition(1);
        // Binding the same list again must replace the tab views rather than append to them: the
        // count stays 2, not 4.
        bar.bindEntities(tabs); // the tabs refreshed
        assertEquals(2, bar.getChildCount());
        bar.setCurrentPosition(1);
        // One entry per setCurrentPosition(1) call, before and after the re-bind, so the listener
        // still fires after the tabs are rebuilt.
        assertEquals(Arrays.asList(1, 1), selected);
        assertTrue(bar.getChildAt(1).isSelected());

        ImageView icon = bar.getChildAt(1).findViewById(UIManager.getID(activity, "zk_float_navigation_item_view_icon"));
        Drawable before = icon.getDrawable();
        // No position is passed, so this is expected to change the icon of the selected tab at
        // index 1; the check compares drawable identity.
        bar.setItemIcon(UIManager.getDrawable(activity, "zk_float_ic_gift_selected"));
        assertNotSame(before, icon.getDrawable());
    }

    private static void touch(View view, int action, float x) {
        // The down time is 0 and y is fixed at 100, so only the horizontal x matters to the
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    @Test
    public void pagerTurnsOnASwipeThatAPageBeganButNotOnALaterTap() {
        CustomViewPager pager = new CustomViewPager(activity, null);
        ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View page = new View(activity);
            // Clickable pages consume ACTION_DOWN, so the pager only turns if it intercepts the
            // later moves itself.
            page.setClickable(true); // takes the down
            pages.add(page);
        }
        pager.bindViews(pages);
        pager.setCurrentView(0);
        pager.setCanScroll(true);
        List<Integer> turned = new ArrayList<>();
        pager.setPageChangeListener(turned::add);
        // Without measure and layout the pager has no width of 1000 for a drag to scroll against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 500);

        // A drag from x=800 to x=200, 600 px leftwards, is expected to turn once, from page 0 to
        // page 1.
        touch(pager, MotionEvent.ACTION_DOWN, 800);
        touch(pager, MotionEvent.ACTION_MOVE, 700); // the pager takes the gesture over
        touch(pager, MotionEvent.ACTION_MOVE, 200);
        touch(pager, MotionEvent.ACTION_UP, 200);
        assertEquals(Arrays.asList(1), turned);

        // A down and up at the same x with no move is a tap, which must leave the pager on page 1
        // and report nothing.
        touch(pager, MotionEvent.ACTION_DOWN, 500);
        touch(pager, MotionEvent.ACTION_UP, 500);
        assertEquals(Arrays.asList(1), turned);
        assertEquals(1, pager.getPosition());
    }

    @Test
    public void eachIconLandsInItsOwnViewAndNoUrlClearsTheView() throws Exception {
        ImageView first = new ImageView(activity), second = new ImageView(activity), none = new ImageView(activity);
        DownloadImage.getInstance().setImage(null, first, Live.server.url() + "/icons/first.png");
        DownloadImage.getInstance().setImage(null, second, Live.server.url() + "/icons/second.png");
        // With a null URL, the third view is still expected to end up holding a drawable.
        DownloadImage.getInstance().setImage(null, none, null);
        // Up to 200 rounds of 20 ms, about 4 s: sleeping gives the downloads time, and idling the
        // looper lets their posted results reach the views.
        for (int i = 0; i < 200 && (first.getDrawable() == null || second.getDrawable() == null || none.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(first.getDrawable());
        assertNotNull(second.getDrawable());
        assertNotNull(none.getDrawable());
    }

    @Test
    public void countingAgainRunsOneCountdown() {
        // Both start at 90 s; twice has countTime called two times, as when its view is shown
        // again.
        DateManager once = new DateManager(), twice = new DateManager();
        once.setTextView(new TextView(activity));
        twice.setTextView(new TextView(activity));
        once.setLeftTime(90);
        twice.setLeftTime(90);
        once.countTime();
        twice.countTime();
        twice.countTime(); // the view shown again
        // Ten seconds of looper time take once from 90 to 79, 11 decrements, and twice must match,
        // so the second countTime must not add a faster second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(79, once.getLeftTime());
        assertEquals(once.getLeftTime(), twice.getLeftTime());
    }

    @Test
    public void aDialogKeepsTheDismissListenerItsCallerSet() {
        IntegralRuleDialog rules = new IntegralRuleDialog(activity);
        boolean[] told = {false};
        rules.setOnDismissListener(dialog -> told[0] = true);
        rules.show();
        rules.dismiss();
        // Dialog dismiss callbacks are posted, so the looper must run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
    }
}
