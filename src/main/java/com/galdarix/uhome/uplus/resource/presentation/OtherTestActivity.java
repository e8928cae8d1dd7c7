/*
 * A test screen that moves a download progress bar and its percentage label up or down by one per
 * button press, starting from 5. A third button asks the injected manager to auto-upgrade local
 * resources.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.os.Bundle;
import android.widget.TextView;

import com.galdarix.uhome.upbase.app.UpBaseActivity;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;

public class OtherTestActivity extends UpBaseActivity {

    /**
     * Shared by both buttons. Each press changes it by one and writes the same value to the bar
     * and to the label as "n%".
     */
    private int progress = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upresource_activity_other_test);

        UpResourceProgressBar pbDownload = findViewById(R.id.upresource_test_pb_download);
        TextView tvProgress = findViewById(R.id.upresource_test_tv_progress);

        findViewById(R.id.btn_process_down).setOnClickListener(v ->{
            progress --;
            pbDownload.setProgress(progress);
            tvProgress.setText(progress + "%");
        });
        findViewById(R.id.btn_process_up).setOnClickListener(v -> {
            progress ++;
            pbDownload.setProgress(progress);
            tvProgress.setText(progress + "%");
        });
        findViewById(R.id.btn_auto_update).setOnClickListener(v -> UpResourceInjection.provideManager().autoUpgradeLocalResources());
    }
}
