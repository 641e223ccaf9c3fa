// Stand-in for the ZAndroidSDK ad service, which is not rebuilt here: it starts nothing.
package com.zer.android.newsdk;

import android.content.Context;

public class ZAndroidSDK {

    public static void init(Context context) {
    }
}
