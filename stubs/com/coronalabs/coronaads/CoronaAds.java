// Stand-in for the ad service's SDK (an ad service, not rebuilt here): no network and no ad view.
// It answers each call through the listener given to init, at once, and logs what it was given.
package com.coronalabs.coronaads;

import android.app.Activity;
import android.util.Log;

public class CoronaAds {
    private static final String TAG = "CoronaAdsSDK";
    private static final String PROVIDER = "stand-in";

    private static CoronaAdListenerInterface listener;
    private static int requests = 0;

    public static void init(Activity activity, String appKey, CoronaAdListenerInterface adListener) {
        Log.i(TAG, "init appKey=" + appKey);
        listener = adListener;
        requests = 0;
        listener.onInit(new AdEventResponse(null, null, null));
    }

    /** Finds an ad for any placement but an empty one, and shows it at once. */
    public static void showAd(String placement, boolean showCloseButton) {
        Log.i(TAG, "showAd placement=" + placement + " showCloseButton=" + showCloseButton);
        if (listener == null) {
            return;
        }
        String identifier = PROVIDER + "-" + (++requests);
        listener.onAdStart(new AdEventResponse(placement, null, null));
        if (placement.isEmpty()) {
            listener.onAdNotFound(new AdEventResponse(placement, null, null)); // no network, no identifier
        } else {
            listener.onAdFound(new AdEventResponse(placement, PROVIDER, identifier));
            listener.onAdLoaded(new AdEventResponse(placement, PROVIDER, identifier));
        }
    }

    public static void hideAd(String placement) {
        Log.i(TAG, "hideAd placement=" + placement);
        if (listener != null) {
            listener.onAdClosed(new AdEventResponse(placement, null, null));
        }
    }
}
