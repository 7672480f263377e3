/*
 * Reacts to a tap on a row of the restore list. Without a purchase it only shows a toast. With
 * one, it asks for confirmation in a yes/no dialog, and the yes button passes the tapped position
 * to RestoreConfirmListener.
 */
package br.kms.plantaofacil.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import br.kms.plantaofacil.R;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final RestoreActivity restoreActivity;

    ItemClickListener(RestoreActivity restoreActivity) {
        this.restoreActivity = restoreActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!restoreActivity.isPurchased()) {
            restoreActivity.showToast(restoreActivity.getResources().getString(R.string.isnt_premium));
        } else {
            // Create an AlertDialog to confirm the restore
            new AlertDialog.Builder(RestoreActivity.getContext(restoreActivity))
                .setTitle(R.string.confirm_restore_title)
                .setMessage(R.string.confirm_restore_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new RestoreConfirmListener(this, position))
                .setNegativeButton(R.string.no, null)
                .show();
        }
    }
}
