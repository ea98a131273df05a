package com.nordevio.controlcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Details of one app, started for result by AppManagerActivity with the extras name, version,
 * date, size and package. Its uninstall answers RESULT_OK with the package in the extra
 * "uninstall"; the manager hands that on to the system uninstaller.
 */
public class DialogAppInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_info);

        Intent intent = getIntent();
        final String packageName = intent.getStringExtra("package");
        setTitle(intent.getStringExtra("name"));
        TextView infoTextView = (TextView) findViewById(R.id.app_info_textview);
        infoTextView.setText(getString(R.string.app_detail, intent.getStringExtra("version"),
                Utility.formatDate(this, intent.getLongExtra("date", 0)),
                Utility.formatSize(intent.getLongExtra("size", 0)), packageName));

        findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchPackage(DialogAppInfo.this, packageName);
                finish();
            }
        });
        findViewById(R.id.details_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showInstalledAppDetails(DialogAppInfo.this, packageName);
            }
        });
        findViewById(R.id.uninstall_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("uninstall", packageName));
                finish();
            }
        });
    }
}
