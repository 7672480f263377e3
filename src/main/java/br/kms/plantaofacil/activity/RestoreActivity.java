/*
 * Lists backup titles passed in a bundle extra and lets the user restore or delete them. titles
 * and driveIds are parallel lists: the same position names a backup and its drive file ID. A tap
 * goes to ItemClickListener. A long press asks for confirmation and then deletes the drive file
 * through the inherited driveService, removing the entry from both lists on success. The static
 * accessors give the package's listener classes access to these private fields.
 */
package br.kms.plantaofacil.activity;

import app.core.AppLog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import br.kms.plantaofacil.R;

import java.util.ArrayList;
import java.util.List;

public class RestoreActivity extends BaseDriveActivity {

    /**
     * Set to this in onCreate and used as the context for dialogs and adapters.
     */
    private Context context;
    private ListView listView;
    private List titles;
    private List driveIds;

    static Context getContext(RestoreActivity restoreActivity) {
        return restoreActivity.context;
    }

    static List getDriveIds(RestoreActivity restoreActivity) {
        return restoreActivity.driveIds;
    }

    static List getTitles(RestoreActivity restoreActivity) {
        return restoreActivity.titles;
    }

    static void deleteEntry(RestoreActivity restoreActivity, int position) {
        restoreActivity.deleteFromDrive(position);
    }

    private void deleteFromDrive(int position) {
        // Without a drive service nothing is deleted and the lists stay as they are.
        if (driveService == null) {
            AppLog.logError("DriveService is null");
            return;
        }
        driveService.deleteFile((String) driveIds.get(position))
                .addOnSuccessListener(result -> onDriveDeleted(position, result))
                .addOnFailureListener(exception -> onDriveDeleteFailed(exception));
    }

    /**
     * Both lists lose the same index so they stay aligned, and then the adapter is rebuilt from
     * titles. The result flag is not checked.
     */
    private void onDriveDeleted(int position, Boolean result) {
        AppLog.logError("Chamou aqui o deleteFile do drive");
        driveIds.remove(position);
        titles.remove(position);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
    }

    /**
     * On failure the lists are left unchanged and only a toast is shown.
     */
    private void onDriveDeleteFailed(Exception exception) {
        showToast(getString(R.string.file_cannot_be_deleted));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_restore);
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Empty defaults, so the list works when no bundle extra was sent.
        titles = new ArrayList();
        driveIds = new ArrayList();

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            titles = (ArrayList) bundle.getSerializable("titles");
            driveIds = (ArrayList) bundle.getSerializable("drive_ids");
        }

        listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new AlertDialog.Builder(RestoreActivity.getContext(RestoreActivity.this))
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                RestoreActivity.deleteEntry(RestoreActivity.this, position);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }
}
