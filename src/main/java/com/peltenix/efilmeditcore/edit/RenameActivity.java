/*
 * Opened for a result with request code 702, carrying the work's current title and id. Confirm
 * sends the trimmed name to WorksRepository. Only when that succeeds is the result set and the
 * screen closed; an error shows a toast and leaves the screen open so the user can try again.
 */
package com.peltenix.efilmeditcore.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenix.ebusinessbase.net.WorksRepository;
import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.ToastUtils;

/**
 * Renames a work on the server. The result (RESULT_OK) carries the new "title" and the work's
 * "id", so the works list can refresh the item.
 */
public class RenameActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nameEdit;
    private String videoId;
    private final WorksRepository repository = new WorksRepository();

    public static void startRename(Activity activity, String videoName, String videoId) {
        Intent intent = new Intent(activity, RenameActivity.class);
        intent.putExtra("title", videoName);
        intent.putExtra("id", videoId);
        activity.startActivityForResult(intent, 702);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efilm_edit_rename_activity);
        nameEdit = findViewById(R.id.etName);
        nameEdit.setText(getIntent().getStringExtra("title"));
        // Kept for both the rename request and the result.
        videoId = getIntent().getStringExtra("id");
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close returns before any request is made, so nothing is renamed.
        if (v.getId() == R.id.ivClose) {
            finish();
            return;
        }
        // Trimmed once, so the same text is sent to the server and returned in the result. Every
        // click other than close starts its own request.
        final String name = nameEdit.getText().toString().trim();
        repository.renameWork(videoId, name, new WorksRepository.WorkOperationListener() {
            @Override
            public void onSuccess() {
                Intent data = new Intent();
                data.putExtra("title", name);
                data.putExtra("id", videoId);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String errMsg) {
                ToastUtils.showBottomToast(errMsg);
            }
        });
    }
}
