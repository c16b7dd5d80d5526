package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentatec.navigator_select.R;

/**
 * The map manager's entry: the user starts the download of the maps and content the licence
 * holds (DownloadFilesActivity, with "download_files" handed on) or leaves it for later. The
 * download's result is handed back. With "exit_application" 1 (new content after a purchase or
 * activation) a finished download ends with the exit dialog, so that the app starts again with it.
 */
public class SelectDownloadModeActivity extends NavigatorBaseActivity {

    private static final int REQUEST_DOWNLOAD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_download_mode);
        setToolbarTitle(R.string.TXT_MAPMANAGER);
        findViewById(R.id.download_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent download = new Intent(SelectDownloadModeActivity.this, DownloadFilesActivity.class);
                if (getIntent().hasExtra("download_files")) {
                    download.putExtra("download_files", true);
                }
                startActivityForResult(download, REQUEST_DOWNLOAD);
            }
        });
        findViewById(R.id.download_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOWNLOAD) {
            return;
        }
        setResult(resultCode);
        if (resultCode == RESULT_OK && getIntent().getIntExtra("exit_application", 0) == 1) {
            showExitDialog(this);
        } else {
            finish();
        }
    }
}
