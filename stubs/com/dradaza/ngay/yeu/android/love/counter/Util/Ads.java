// Stand-in for the ad service, which is not rebuilt here: it serves no ad. The banner call
// reports onError, so the caller hides its ad container, and the full-screen call shows nothing.
package com.dradaza.ngay.yeu.android.love.counter.Util;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Ads {

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }

    public static void f(Activity activity) {
    }

    public static void b(Activity activity, RelativeLayout layout, OnAdsListener listener) {
        listener.onError();
    }
}
