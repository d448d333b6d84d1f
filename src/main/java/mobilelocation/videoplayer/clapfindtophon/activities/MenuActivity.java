/*
 * The app's launcher screen, which starts listening and opens the other three screens. Start
 * launches SystemOverlayService and at once swaps the start button for the stop button. The
 * settings, how-it-works and main-work buttons each start their activity. The buttons are kept in
 * static fields so code outside the activity can reach them, and onResume and onPause keep
 * Utilities.appstart in step with whether this screen is in front.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mobilelocation.videoplayer.clapfindtophon.R;
import mobilelocation.videoplayer.clapfindtophon.Utilities.Utilities;

/**
 * The launcher screen: starts listening and opens the other screens. The stop button's click is
 * set by SystemOverlayService when it is created while this screen shows.
 */
public class MenuActivity extends Activity {

    /**
     * Static and overwritten by every onCreate, so they always point at the views of the newest
     * MenuActivity instance.
     */
    public static Button startbutton;
    public static Button stopbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        startbutton = findViewById(R.id.startbutton);
        stopbutton = findViewById(R.id.stopbutton);

        startbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(MenuActivity.this, SystemOverlayService.class));
                // The buttons swap as soon as the service is asked for, without waiting for it to
                // be created.
                startbutton.setVisibility(View.INVISIBLE);
                stopbutton.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.settingsbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
            }
        });

        findViewById(R.id.howitworkbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, HowItworkActivity.class));
            }
        });

        findViewById(R.id.mainworkbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, MainWorkActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.appstart = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.appstart = false;
    }
}
