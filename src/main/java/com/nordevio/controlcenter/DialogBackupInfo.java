package com.nordevio.controlcenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Backs up the APKs of the packages in the extra "packages" ("a.b;c.d;") into
 * Utility.backupFolder, then tells where they went.
 */
public class DialogBackupInfo extends Activity {
    private TextView backupTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_backup_info);

        backupTextView = (TextView) findViewById(R.id.backup_textview);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<String> packages = Arrays.asList(getIntent().getStringExtra("packages").split(";"));
        new BackupTask(packages).execute();
    }

    // Copying APKs can take a while, so it runs off the main thread.
    public class BackupTask extends AsyncTask<Void, String, String> {
        private List<String> packages;

        public BackupTask(List<String> packages) {
            this.packages = packages;
        }

        @Override
        protected String doInBackground(Void... params) {
            Utility.backupApk(DialogBackupInfo.this, packages);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            backupTextView.setText(getString(R.string.backup_done, packages.size(), Utility.backupFolder));
        }
    }
}
