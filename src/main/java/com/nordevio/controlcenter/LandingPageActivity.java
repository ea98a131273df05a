package com.nordevio.controlcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Shown on the first start instead of the panel. Its button stores Utility.PRE_LANDING_PAGE, so
 * FullscreenActivity opens straight away from then on, and goes on to the panel.
 */
public class LandingPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);

        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(LandingPageActivity.this).edit()
                        .putBoolean(Utility.PRE_LANDING_PAGE, true).commit();
                startActivity(new Intent(LandingPageActivity.this, FullscreenActivity.class));
                finish();
            }
        });
    }
}
