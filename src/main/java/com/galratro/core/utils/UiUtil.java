/*
 * Shows toasts and one shared progress dialog on the main thread, posting to it when called from
 * another thread, and checks the account screens' fields, where each check stops at its first
 * failing rule, shows that rule's toast and returns false. The dialog lives in one static field,
 * so showing replaces the previous dialog and hiding dismisses whichever is up, whatever screen
 * shows it. Small helpers hide the soft keyboard on clicks and switch password masking.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Toasts, the one progress dialog, input checks of the account screens (each failing check shows
 * a toast) and small view helpers.
 */
public class UiUtil {

    /**
     * Read and written only inside runnables run on the main thread, so the field is never touched
     * from two threads.
     */
    private static ProgressDialog sProgressDialog;

    private static void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once; from any other thread it is posted and runs
        // after the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Unlike the OnUiThread variants, this must be called on a thread with a Looper, as
     * Toast.makeText needs one.
     */
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(context, msg);
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a waiting dialog over the given activity, replacing one that is still showing.
     */
    public static void showProgressDialog(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog is dismissed first so it does not stay on screen once the field
                // points to the new one.
                dismissProgressDialog();
                // A dialog needs an activity's window, so the context must be an Activity.
                sProgressDialog = new ProgressDialog(context);
                sProgressDialog.setMessage("请稍候...");
                // Not cancelable, so Back cannot close it; only hideProgressDialog does.
                sProgressDialog.setCancelable(false);
                sProgressDialog.show();
            }
        });
    }

    public static void hideProgressDialog(Context context) {
        hideProgressDialog();
    }

    /**
     * Hides the waiting dialog, whichever screen showed it.
     */
    public static void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private static void dismissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a finished dialog is not kept.
        sProgressDialog = null;
    }

    /**
     * Shared click handling of the SDK screens: the soft keyboard goes away.
     */
    public static void onClick(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the token of v's window, so v must be attached for the keyboard to close.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character so typing goes on at the end.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Account and password as the sign-in and register screens take them.
     */
    public static boolean validateInput(Context context, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showShortToast(context, "请输入账号～");
            return false;
        }
        // Only 6 to 20 ASCII letters, digits or underscores: "user_01" passes, "abc" fails.
        if (!account.matches("^[A-Za-z0-9_]{6,20}$")) {
            showShortToast(context, "账号为6-20位字母、数字或下划线～");
            return false;
        }
        return validatePassword(context, password);
    }

    public static boolean validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            showShortToast(context, "请输入密码～");
            return false;
        }
        // \S accepts any non-space character, symbols included: "p@ss!1" passes, "pass word"
        // fails.
        if (!password.matches("^\\S{6,20}$")) {
            showShortToast(context, "密码为6-20位，不含空格～");
            return false;
        }
        return true;
    }

    public static boolean validateTel(Context context, String tel) {
        // A null or empty number also fails, since validatePhoneNum rejects null and the pattern
        // needs eleven digits.
        if (!ValidatorUtil.validatePhoneNum(tel)) {
            showShortToast(context, "手机号码不正确～");
            return false;
        }
        return true;
    }

    public static boolean validateSmsCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            showShortToast(context, "请输入验证码～");
            return false;
        }
        // 4 to 6 digits only: "12345" passes, "12a4" fails.
        if (!code.matches("^\\d{4,6}$")) {
            showShortToast(context, "验证码不正确～");
            return false;
        }
        return true;
    }
}
