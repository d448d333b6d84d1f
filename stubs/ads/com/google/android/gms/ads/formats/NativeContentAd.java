// Stand-in for the ad SDK's NativeContentAd (the ad SDK is not served here): a test ad whose texts
// say so and name the ad unit id; it has no images and no logo.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {

    private final String mAdUnitId;

    public NativeContentAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public CharSequence getHeadline() {
        return "Test ad";
    }

    public CharSequence getBody() {
        return "Test ad for " + mAdUnitId;
    }

    public CharSequence getCallToAction() {
        return "Test ad: open";
    }

    public CharSequence getAdvertiser() {
        return "Test advertiser";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
