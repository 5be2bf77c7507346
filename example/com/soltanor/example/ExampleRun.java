/*
 * Drives the extensions the way the AIR runtime would, inside a Robolectric test. run() sets up
 * the host activity, creates each extension and its context, and collects every context's
 * functions by name. It then runs the script one line at a time through step(). After every step,
 * settle() runs the main thread's due work and keeps the screens stack in line with the activities
 * the code starts or finishes, handing results down to the activity below. View lookups go through
 * windows() from the top down, so a showing dialog is searched before the activity under it.
 * startServer runs once, before run().
 */
package com.soltanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratro.core.utils.HttpUtil;
import com.galratro.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays AIR's part: starts the host activity AppEntry, loads both extensions by class name and
 * follows the script named by the system property "script", one step a line:
 * call FUNCTION [ACTION [JSON]] | type VIEW-ID TEXT|$sms:PHONE | tap VIEW-ID | tap "TEXT" | js NAME.METHOD(ARGS) | back |
 * wait | screen.
 * ActionScript events are printed by the FREContext stand-in; return values and toasts here.
 * -Dlog=1 also prints the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Loaded by reflection in this order. Each class needs an accessible no-argument constructor
     * and must implement FREExtension, or run() fails with a reflection or cast exception.
     */
    private static final String[] EXTENSIONS = {
            "com.soltanor.extension.RocketSDKExtension", "com.rallerel.utils.RalleRelUtilsExtension"};

    /** An activity on screen and the request it was started for (-1: no result wanted). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Only zero or more makes close() deliver a result. The root AppEntry screen carries -1.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Filled from every extension's context. A function name that a later extension declares again
     * replaces the earlier entry.
     */
    private final Map<String, FREFunction> functions = new HashMap<>();
    /**
     * Same keys as functions. It holds the context that declared each function, and step() passes
     * that context back into the function's call.
     */
    private final Map<String, FREContext> contexts = new HashMap<>();
    /**
     * Head is the top screen. The bottom entry is always AppEntry, because settle() only calls
     * close() while more than one entry remains.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Toast texts collected since the last screen step, which prints this list and empties it.
     */
    private final List<String> toasts = new ArrayList<>();
    /**
     * Count of Robolectric's recorded toasts already copied into toasts. It only grows, so each
     * toast is printed once.
     */
    private int toastsSeen;

    @BeforeClass
    public static void startServer() {
        // The stand-in for the maker's servers (stubs/); every request reaches it through "sdk.server".
        server = StandInServer.start("standin-key-10001");
        System.setProperty("sdk.server", server.url());
    }

    /** Its smsCode(phone), reports() and order(no) show what the server was told. */
    static StandInServer server;

    /**
     * AppEntry is built and taken through setup() (create, start, resume) before any extension is
     * created, so the host activity already exists while the extensions initialize.
     */
    @Test
    public void run() throws Exception {
        // Any value of the log property sends Android log output to standard out.
        if (System.getProperty("log") != null) ShadowLog.stream = System.out;
        screens.push(new Screen(Robolectric.buildActivity(AppEntry.class).setup(), -1));
        for (String name : EXTENSIONS) {
            // initialize() runs before createContext(), the order AIR uses for an extension.
            FREExtension extension = (FREExtension) Class.forName(name).getDeclaredConstructor().newInstance();
            extension.initialize();
            FREContext context = extension.createContext("");
            // Each function is paired with the context that declared it, so a call step can hand
            // the right context back.
            for (Map.Entry<String, FREFunction> f : context.getFunctions().entrySet()) {
                functions.put(f.getKey(), f.getValue());
                contexts.put(f.getKey(), context);
            }
        }
        // Settling before the first line finishes anything posted while the activity and
        // extensions started.
        settle();
        // Relative path, resolved against the working directory.
        String script = System.getProperty("script", "example/sample.script");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // Lines are trimmed first, so an indented # line is also a comment.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line);
            settle();
        }
    }

    private void step(String line) throws Exception {
        // At most four words, so a call's JSON keeps its spaces. For example, 'call FN sdkLogin
        // {"a": 1}' gives w = [call, FN, sdkLogin, {"a": 1}].
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
            case "call": {
                FREFunction function = functions.get(w[1]);
                if (function == null) throw new IllegalArgumentException("no function " + w[1] + ", have " + functions.keySet());
                // With only 'call FN', args holds a single null, which BaseFunction reads as no
                // action.
                FREObject action = w.length > 2 ? FREObject.newObject(w[2]) : null;
                FREObject[] args = w.length > 3 ? new FREObject[]{action, FREObject.newObject(w[3])} : new FREObject[]{action};
                FREObject r = function.call(contexts.get(w[1]), args);
                // A null return is printed as the word null instead of calling getAsString on it.
                System.out.println("[return] " + (r == null ? "null" : r.getAsString()));
                break;
            }
            case "type": {
                // Re-split into three parts so TEXT keeps its spaces. 'type name Ann Lee' sets
                // 'Ann Lee', and a missing TEXT clears the field. The view found must be a
                // TextView.
                String[] t = line.split("\\s+", 3);
                String text = t.length > 2 ? t[2] : "";
                // $sms:PHONE types the code that the stand-in server last sent to PHONE
                ((TextView) find(t[1])).setText(text.startsWith("$sms:") ? server.smsCode(text.substring(5)) : text);
                break;
            }
            case "tap": {
                // tap "TEXT": a touch on that text reaches the nearest clickable view around it
                View v = w[1].startsWith("\"") ? findText(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'))) : find(w[1]);
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            }
            case "js":
                // substring(2) drops the word js, and the rest goes through as NAME.METHOD(ARGS).
                js(line.substring(2).trim());
                break;
            case "back": {
                // Back reaches the newest showing dialog first. The activity only gets it when no
                // dialog shows.
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            }
            case "wait":
                waitIdle();
                break;
            case "screen":
                screen();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Runs what the main thread has due, opens started activities, closes finished ones, prints toasts. */
    private void settle() throws Exception {
        // At most 100 rounds. Each round runs the main thread's due work, then opens one started
        // activity or closes one finishing activity, and the loop stops at the first round with
        // neither. This lets a chain of activities that start or finish one another settle in a
        // single call.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the next started intent removes it from the shadow's list, so each start is
            // handled once.
            IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null) {
                open(started);
            } else if (screens.size() > 1 && top().isFinishing()) {
                close();
            } else {
                break;
            }
        }
        // Robolectric keeps every toast shown in the application; starting at toastsSeen skips
        // those already printed.
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            // The text is read from the toast shadow's field named text by reflection. The cast to
            // Object selects String.valueOf(Object), which gives "null" for an unset field.
            String text = String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
            toasts.add(text);
            System.out.println("[toast] " + text);
        }
    }

    /**
     * A start whose component is missing, or is not an Activity class, is printed as its action
     * and data and opens nothing. Otherwise the activity is built from the same intent, set up,
     * and pushed with its request code. Class.forName throws when the component class is not on
     * the class path.
     */
    @SuppressWarnings("unchecked")
    private void open(IntentForResult started) throws Exception {
        Intent intent = started.intent;
        Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("[started] " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        // The current screen is paused before the new one is created and resumed, as when one
        // activity covers another.
        screens.peek().controller.pause();
        screens.push(new Screen(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup(), started.requestCode));
        System.out.println("[activity] " + cls.getSimpleName() + " opened");
    }

    /**
     * The result is handed over before the screen below is resumed, so onActivityResult runs ahead
     * of its onResume. The closed activity is stopped and destroyed last.
     */
    private void close() {
        Screen closed = screens.pop();
        Activity activity = closed.controller.get();
        closed.controller.pause();
        if (closed.requestCode >= 0) {
            // Result code and data come from the closed activity's shadow, which holds what it
            // gave setResult.
            shadowOf(top()).callOnActivityResult(closed.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        screens.peek().controller.resume();
        closed.controller.stop().destroy();
        System.out.println("[activity] " + activity.getClass().getSimpleName() + " closed");
    }

    /** Until nothing is pending: no OkHttp call running and nothing due on the main thread, twice in a row. */
    private void waitIdle() throws Exception {
        // Gives up after 30 seconds without an error; the final settle() still runs.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // quiet counts idle checks in a row, about 20 ms apart. Any busy check resets it to 0, so
        // two idle checks in a row end the wait.
        while (quiet < 2 && System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(20);
            quiet = httpBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        settle();
    }

    private static boolean httpBusy() {
        // A call just enqueued runs before its thread is renamed: the SDK client's dispatcher knows.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.getField(HttpUtil.getInstance(), "mClient")).dispatcher();
        // Both queued and running calls count as busy.
        if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) return true; // OkHttp names a thread after the call it runs
        }
        return false;
    }

    /**
     * Only the top window's views are listed: windows().get(0) is the newest showing dialog when
     * there is one. The toasts list is emptied after printing, so each screen step shows only the
     * toasts since the previous one.
     */
    private void screen() {
        System.out.println("[screen] activity " + top().getClass().getSimpleName());
        for (Dialog d : showingDialogs()) System.out.println("[screen] dialog " + d.getClass().getSimpleName());
        StringBuilder views = new StringBuilder();
        describe(windows().get(0), views);
        System.out.println("[screen] views:" + views);
        System.out.println("[screen] toasts " + toasts);
        toasts.clear();
    }

    /** The views with ids in the top window, as id or id="text". */
    private void describe(View v, StringBuilder out) {
        // A hidden view hides its whole subtree from the listing.
        if (!v.isShown()) return;
        // Ids above 0x7f000000 are application resource ids in Android's numbering, and those
        // views are always listed. Other views with an id appear only when they are TextViews with
        // text.
        if (v.getId() != View.NO_ID && (v.getId() > 0x7f000000 || v instanceof TextView && ((TextView) v).length() > 0)) {
            // Entry name only, without package or type, e.g. a view with id name phone appears as
            // phone or phone="text".
            out.append(' ').append(v.getResources().getResourceEntryName(v.getId()));
            if (v instanceof TextView) out.append("=\"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * What a page's button does: calls METHOD of the JavaScript interface NAME that the SDK added to
     * the showing WebView, e.g. UnionSDK.pay(1,''). Arguments: numbers or quoted text.
     */
    private void js(String call) throws Exception {
        // For 'UnionSDK.pay(1,'')', dot is 8 and open is 12. The name is UnionSDK, the method is
        // pay, and inside is 1,''.
        int dot = call.indexOf('.'), open = call.indexOf('(');
        String inside = call.substring(open + 1, call.lastIndexOf(')')).trim();
        // Empty parentheses give no arguments. Commas split the arguments, and the spaces around
        // each comma are dropped.
        String[] args = inside.isEmpty() ? new String[0] : inside.split("\\s*,\\s*");
        Object target = null;
        // Windows are searched from the top down. In each window only the first shown WebView is
        // asked for the interface.
        for (View root : windows()) {
            WebView web = findWebView(root);
            if (web != null && (target = shadowOf(web).getJavascriptInterface(call.substring(0, dot))) != null) break;
        }
        if (target == null) throw new IllegalStateException("no page showing with " + call.substring(0, dot));
        for (Method m : target.getClass().getMethods()) {
            // Methods are told apart only by name and parameter count; the first public match is
            // invoked.
            if (!m.getName().equals(call.substring(dot + 1, open)) || m.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Drops one leading and one trailing quote, so '' becomes an empty string and 1
                // stays 1.
                String a = args[i].replaceAll("^['\"]|['\"]$", "");
                // Only int parameters are parsed as numbers; any other parameter gets the text.
                values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(a) : a;
            }
            m.invoke(target, values);
            return;
        }
        throw new IllegalArgumentException("no page call " + call);
    }

    /**
     * Returns the first match, searching windows from the top down.
     */
    private View findText(String text) {
        for (View root : windows()) {
            View v = findText(root, text);
            if (v != null) return v;
        }
        throw new IllegalStateException("no text '" + text + "' showing");
    }

    private static View findText(View v, String text) {
        // Hidden views and their subtrees never match.
        if (!v.isShown()) return null;
        // The whole text must match exactly. contentEquals compares characters only, so styled
        // text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static WebView findWebView(View v) {
        // A hidden WebView gives null here, and the search goes on with its siblings.
        if (v instanceof WebView) return v.isShown() ? (WebView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved in the application's package only. An unknown name gives 0, which is reported
        // as not showing.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : windows()) {
            // findViewById also finds hidden views, unlike findText.
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalStateException("no view '" + idName + "' showing");
    }

    /** The windows showing, the top one first: dialogs, newest first, then the top activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        // Dialogs come first, so a lookup prefers a dialog's view over one with the same id in the
        // activity.
        for (Dialog d : showingDialogs()) roots.add(d.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** Dialogs showing now, the newest first. */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Inserting at the front reverses the recorded order, so the newest comes first.
            // Dialogs no longer showing stay in the record and are filtered out here.
            if (d.isShowing()) showing.add(0, d);
        }
        return showing;
    }

    private static Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        // Null when no dialog shows.
        return showing.isEmpty() ? null : showing.get(0);
    }

    private Activity top() {
        // Head of the screens deque, which is never empty because close() never pops the root.
        return screens.peek().controller.get();
    }
}
