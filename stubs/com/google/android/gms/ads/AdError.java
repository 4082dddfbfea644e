/* Stand-in for Google Mobile Ads, which is not rebuilt here: no ad is ever available, so every
 * load ends in its failure callback, as on a device that is offline. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
