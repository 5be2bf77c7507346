/*
 * Tests the update dialog and the tips dialog a game can show on its own activity, driven through
 * Robolectric. The download tests swap DownloadManager for a shadow that fixes every download at
 * 10 MB, keeps the last request and id, and counts queries. A test can then set progress, success,
 * failure or removal by hand, and checks whether polling has ended by whether the query count
 * still grows. Views are found by id name in the dialog's window, and waiting means idling the
 * main looper between short sleeps.
 */
package com.talronia.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratro.ui.UpdateDialog;
import com.talronia.sdk.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The dialogs a game may show itself: the update prompt and the tips prompt. */
@RunWith(RobolectricTestRunner.class)
public class PublicDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Downloads whose size is known from the start (a fresh request reads 0 here, -1 on devices). */
    @Implements(DownloadManager.class)
    public static class SizedDownloads extends ShadowDownloadManager {
        /**
         * Static because Robolectric makes the shadow instance, not the test; the tests reach the
         * last request and its id through these fields.
         */
        static DownloadManager.Request last;
        static long lastId;
        /**
         * Volatile so that each read by the test sees the latest count.
         */
        static volatile int queries;

        /**
         * The total is set to 10L << 20, which is 10,485,760 bytes, before the request is queued,
         * so the dialog can work out a percentage from the first query.
         */
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            ((ShadowRequest) Shadow.extract(request)).setTotalSize(10L << 20);
            last = request;
            return lastId = super.enqueue(request);
        }

        /**
         * Each query is counted, so assertPollingStops can tell whether the dialog still polls.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            queries++;
            return super.query(query);
        }
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(Dialog dialog, String id) {
        return (V) dialog.getWindow().getDecorView().findViewById(Util.getViewIdByName(activity, id));
    }

    /**
     * Checks done before each sleep, so a condition that already holds returns at once. Otherwise
     * it makes up to 100 rounds of 50 ms plus a main-looper idle (about 5 s), then fails if done
     * never held.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 100 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    /**
     * Shows the dialog for url and presses its update button, then idles the main looper so the
     * work posted by the click runs.
     */
    private UpdateDialog update(String url) {
        UpdateDialog dialog = new UpdateDialog(activity, url);
        dialog.show();
        find(dialog, "com_soltanor_mix_dialog_update_update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void updateWithoutApkLinkSaysSoOrOpensTheBrowser() {
        // An empty url only writes "链接不存在" in the progress text; a link that does not name an .apk
        // file goes to the browser as ACTION_VIEW.
        UpdateDialog none = update("");
        assertEquals("链接不存在", ((TextView) find(none, "com_soltanor_mix_dialog_update_progress")).getText().toString());
        update("https://example.com/news/update");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news/update", browser.getDataString());
    }

    @Test
    @Config(shadows = SizedDownloads.class)
    public void updateDownloadsTheApkWithProgressThenInstallsIt() throws Exception {
        UpdateDialog dialog = update("https://cdn.example/game/game-2.apk");
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(SizedDownloads.last);
        assertEquals(Uri.parse("https://cdn.example/game/game-2.apk"), request.getUri());
        TextView progress = find(dialog, "com_soltanor_mix_dialog_update_progress");
        // 5L << 20 out of 10L << 20 must read "5M / 10M " (trailing space included) and put the
        // bar at 50.
        request.setBytesSoFar(5L << 20);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        until(() -> "5M / 10M ".equals(progress.getText().toString()));
        assertEquals(50, ((ProgressBar) find(dialog, "com_soltanor_mix_dialog_update_pb")).getProgress());

        // One byte is written to the destination before success is reported, so the file exists
        // when the install intent points at it.
        File apk = new File(request.getDestination().getPath());
        Files.write(apk.toPath(), new byte[]{1});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("安  装", ((TextView) find(dialog, "com_soltanor_mix_dialog_update_update")).getText().toString());
    }

    @Test
    @Config(shadows = SizedDownloads.class)
    public void pollingStopsWhenTheDownloadFailsOrItsRecordIsGone() throws Exception {
        UpdateDialog dialog = update("https://cdn.example/game/game-3.apk");
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(SizedDownloads.last)).setStatus(DownloadManager.STATUS_FAILED);
        until(() -> "下载失败".equals(((TextView) find(dialog, "com_soltanor_mix_dialog_update_progress")).getText().toString()));
        assertPollingStops();

        update("https://cdn.example/game/game-4.apk");
        // Removing the record leaves later queries with no row, which must also end polling.
        activity.getSystemService(DownloadManager.class).remove(SizedDownloads.lastId); // cancelled in the notification
        assertPollingStops();
    }

    /**
     * The first 1.5 s lets polls already under way finish; an equal count after 2.5 s more means
     * no query was made in that time.
     */
    private static void assertPollingStops() throws InterruptedException {
        Thread.sleep(1500);
        int queries = SizedDownloads.queries;
        Thread.sleep(2500);
        assertEquals(queries, SizedDownloads.queries);
    }

    @Test
    @Config(shadows = SizedDownloads.class)
    public void aPartlyDownloadedApkIsDownloadedAgain() throws Exception {
        // A file already at the cache path under the apk's name stands for an earlier partial
        // download.
        File partial = new File(activity.getExternalCacheDir(), "download/game-5.apk");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[]{1});
        // Cleared so that a non-null last proves this click queued a new download rather than
        // leaving an old request in place.
        SizedDownloads.last = null;
        UpdateDialog dialog = update("https://cdn.example/game/game-5.apk");
        assertEquals(Uri.parse("https://cdn.example/game/game-5.apk"), ((ShadowDownloadManager.ShadowRequest) Shadow.extract(SizedDownloads.last)).getUri());
        assertEquals("下载中", ((TextView) find(dialog, "com_soltanor_mix_dialog_update_update")).getText().toString());
    }

    @Test
    public void tipsTextOpensTheLinkAndCloseCloses() {
        // With code 408 and a link, tapping the text opens the link and closes the dialog.
        TipDialog tip = new TipDialog(activity, 408, "访问受限，点此查看说明", "https://example.com/help");
        tip.show();
        TextView content = find(tip, "yx_tv_tips_content");
        assertEquals("访问受限，点此查看说明", content.getText().toString());
        content.performClick();
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(tip.isShowing());

        // The Context constructor is covered too; its close button dismisses the dialog.
        TipDialog other = new TipDialog((Context) activity, 408, "x", "https://example.com/help");
        other.show();
        find(other, "yx_dialog_tips_close").performClick();
        assertFalse(other.isShowing());
    }

    @Test
    public void tipsOfAnyCodeShowTheirTextButOnly408OpensALink() {
        // Code 500 with an empty link shows its text, but a tap starts nothing and the dialog
        // stays up.
        TipDialog tip = new TipDialog(activity, 500, "服务器维护中", "");
        tip.show();
        TextView content = find(tip, "yx_tv_tips_content");
        assertEquals("服务器维护中", content.getText().toString());
        content.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(tip.isShowing());
    }
}
