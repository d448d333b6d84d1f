// Stand-in for the ad SDK's AdLoader (the ad SDK is not served here): no network; it delivers a
// test content ad for the ad unit id, or fails for an empty one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /** Delivers the result on the main looper, as the ad SDK does. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBuilder.mAdUnitId == null || mBuilder.mAdUnitId.isEmpty()) {
                    if (mBuilder.mAdListener != null) {
                        mBuilder.mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                } else if (mBuilder.mContentAdListener != null) {
                    mBuilder.mContentAdListener.onContentAdLoaded(new NativeContentAd(mBuilder.mAdUnitId));
                }
            }
        });
    }

    public static class Builder {
        final Context mContext;
        final String mAdUnitId;
        NativeContentAd.OnContentAdLoadedListener mContentAdListener;
        NativeAdOptions mNativeAdOptions;
        AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            mNativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
