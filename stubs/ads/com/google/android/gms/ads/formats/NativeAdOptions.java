// Stand-in for the ad SDK's NativeAdOptions (the ad SDK is not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    private final VideoOptions mVideoOptions;

    private NativeAdOptions(VideoOptions videoOptions) {
        mVideoOptions = videoOptions;
    }

    public static class Builder {
        private VideoOptions mVideoOptions;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mVideoOptions);
        }
    }
}
