/*
 * Sends the user to this app's store page by starting a view intent on a market uri built from the
 * running package name.
 */
package com.dradaza.ngay.yeu.android.love.counter.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens this app's page in the app store.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
