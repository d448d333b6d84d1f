/*
 * Shows a switch that starts checked, and swaps which of two labels is visible each time the
 * switch changes.
 */
package mobilelocation.videoplayer.clapfindtophon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import mobilelocation.videoplayer.clapfindtophon.R;

public class MainWorkActivity extends AppCompatActivity {

    Switch switch_click;
    TextView disable;
    TextView enable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_work);

         switch_click = findViewById(R.id.switch_click);
         disable = findViewById(R.id.disable);
        enable = findViewById(R.id.enable);

        // The switch is checked before the listener is attached, so no callback fires here. Until
        // the first toggle, the labels' visibility comes from the layout.
        switch_click.setChecked(true);

        switch_click.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                // When checked, "disable" is shown and "enable" hidden; when unchecked, the
                // reverse. After any change exactly one of the two is visible.
                if (isChecked) {
                    disable.setVisibility(View.VISIBLE);
                    enable.setVisibility(View.GONE);

                }

                if (!isChecked) {
                    enable.setVisibility(View.VISIBLE);
                    disable.setVisibility(View.GONE);

                }

            }
        });
    }
}
