// Stand-in for the ad SDK's AdRequest (no ad service here): loads are answered locally, no ad is fetched.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Answers on the main thread, as the SDK does: loaded for a non-empty ad unit id, else an invalid request. */
    public void answer(String adUnitId, Runnable onLoaded, IntConsumer onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && !adUnitId.isEmpty()) {
                onLoaded.run();
            } else {
                onFailed.accept(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }
}
