// Stand-in for the FiveRocks analytics SDK: each call is logged instead of being reported.
package io.fiverocks.android;

import android.util.Log;

public final class FiveRocks {

    private static final String TAG = "FiveRocks";

    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    public static void setUserLevel(int level) {
        Log.d(TAG, "setUserLevel " + level);
    }

    public static void setUserFriendCount(int count) {
        Log.d(TAG, "setUserFriendCount " + count);
    }

    public static void setUserCohortVariable(int index, String value) {
        Log.d(TAG, "setUserCohortVariable " + index + " " + value);
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.d(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode + " " + campaignId);
    }

    public static void trackEvent(String name, long value) {
        Log.d(TAG, "trackEvent " + name + " " + value);
    }
}
