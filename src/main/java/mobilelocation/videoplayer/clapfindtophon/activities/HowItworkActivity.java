/*
 * Shows a how-it-works screen whose back image and close button both just finish the activity.
 * onCreate also requests one native content ad. When the ad arrives, the ad_content_big layout is
 * inflated, populateContentAdView fills it, and it replaces whatever fl_adplaceholder held. If
 * loading fails, only the error code is logged and the placeholder stays as laid out.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import mobilelocation.videoplayer.clapfindtophon.R;

public class HowItworkActivity extends AppCompatActivity {
    LinearLayout ll1;
    ImageView iv_Back;
    Button closetext;
    FrameLayout fl_adplaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_itwork);

        iv_Back = findViewById(R.id.iv_Back);
        closetext = findViewById(R.id.closetext);
        fl_adplaceholder = findViewById(R.id.fl_adplaceholder);
        ll1 = findViewById(R.id.ll1);
        // Loading is asynchronous, so the click listeners below are attached before any ad
        // callback can run.
        showGOOGLEAdvance();


        iv_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void showGOOGLEAdvance() {

        // The ad unit id comes from the admob_native string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

                // This is the same view as the fl_adplaceholder field, looked up again when the
                // callback runs.
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);


                // With a null parent, the layout_* attributes on the inflated root are not
                // applied; addView gives it default frame layout parameters.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content_big, null);
                populateContentAdView(ad, adView);
                // Clearing first means a later loaded ad replaces the shown one rather than
                // stacking under it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video ads start with sound on.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(false)
                        .build())
                .build();

        builder.withNativeAdOptions(adOptions);
        // Only the failure callback is overridden; a successful load is handled by the content-ad
        // listener above.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("native_ad", "Failed to load native ad:: " + errorCode);

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        // Every asset view is registered and filled before setNativeAd is called at the end, so
        // the ad is bound to a fully prepared view.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown. With an empty list, the image view keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = ad.getLogo();
        // The logo is optional. INVISIBLE, unlike GONE, keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }


}
