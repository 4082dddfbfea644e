/* Stand-in for Google Mobile Ads, which is not rebuilt here: no ad is ever available, so every
 * load ends in its failure callback, as on a device that is offline. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public boolean isTestDevice(Context context) {
        return false;
    }

    /** Callbacks come on the main thread after the call that asked, as the real service's do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The answer of every load: no ad. */
    public static void noFill(java.util.function.Consumer<LoadAdError> onAdFailedToLoad) {
        post(() -> onAdFailedToLoad.accept(new LoadAdError("No ad to show.")));
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
