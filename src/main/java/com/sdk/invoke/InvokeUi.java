package com.sdk.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galratro.ui2.activity.FragmentContainerActivity;

/**
 * Opens the SDK's screens in FragmentContainerActivity; the extra "type" picks the screen there.
 */
public class InvokeUi {

    /**
     * The account and password login screen; the bundle's values, if any, go into the intent.
     */
    public void invokeMain(Context context, Bundle bundle) {
        Intent intent = getIntent(context, FragmentContainerActivity.TYPE_ACCOUNT_LOGIN);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void invokeFragmentCommonContainer(Context context, int type) {
        context.startActivity(getIntent(context, type));
    }

    /**
     * From an activity the screen is started for a result under requestCode.
     */
    public static void invokeFragmentCommonContainer(Context context, int type, int requestCode) {
        Intent intent = getIntent(context, type);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("type", type);
        // A context that is not an activity has no task to start the screen in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
