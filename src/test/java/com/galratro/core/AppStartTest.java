package com.galratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.galratro.Live;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** onApplicationCreated: the settings decide whether GDT is set up or a parameter error reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * subList is a view of the server's list, starting at index from.
     */
    private static List<Map<String, String>> reportsSince(int from) {
        List<Map<String, String>> all = Live.server.reports();
        return all.subList(from, all.size());
    }

    @Test
    public void gdtSetUpFromTheSettings() {
        // Counts are taken first, because the stub and the server keep entries from earlier tests.
        int told = GDTAction.told().size(), reports = Live.server.reports().size();
        CoreSDK.getInstance().onApplicationCreated(app);
        Live.idle();
        assertTrue(GDTAction.told().subList(told, GDTAction.told().size())
                .contains("init " + app.getPackageName() + " 1110000001 gdt-secret-10001 1"));
        List<Map<String, String>> sent = reportsSince(reports);
        assertEquals(1, sent.size());
        assertEquals("gdt", sent.get(0).get("channel"));
        assertTrue(sent.get(0).get("params").contains("\"action\":\"active\""));
        assertFalse(sent.get(0).get("params").contains("参数错误"));
    }

    @Test
    public void withoutGdtSettingsOneParameterErrorOnFirstOpen() {
        // Robolectric's live package info: editing this Bundle changes the meta-data the app
        // reads.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        Object secret = meta.get("gdt_app_secret");
        meta.remove("gdt_app_secret");
        try {
            int told = GDTAction.told().size(), reports = Live.server.reports().size();
            CoreSDK.getInstance().onApplicationCreated(app);
            CoreSDK.getInstance().onApplicationCreated(app); // a later open
            Live.idle();
            assertEquals(told, GDTAction.told().size());
            List<Map<String, String>> sent = reportsSince(reports);
            // Two opens give one report, so the parameter error is sent on the first open only.
            assertEquals(1, sent.size());
            assertEquals("gdt", sent.get(0).get("channel"));
            assertTrue(sent.get(0).get("params").contains("参数错误"));
        } finally {
            // Restored even when an assertion fails, so other tests still find the secret; a
            // missing original would be put back as the text "null".
            meta.putString("gdt_app_secret", String.valueOf(secret));
        }
    }
}
