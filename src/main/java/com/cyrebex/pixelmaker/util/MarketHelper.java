package com.cyrebex.pixelmaker.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {
    /**
     * Opens the market page of the given package.
     */
    public static void goToMarket(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
