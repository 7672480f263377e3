/*
 * Yes handler of the restore confirmation. It observes the activity's purchaseModel.getAll and
 * cancels a scheduled alarm for each ID it receives. It then starts downloadBackupFile with the
 * drive ID and title at the tapped position, and finishes the activity.
 */
package br.kms.plantaofacil.activity;

import alarm.model.ScheduledAlarm;

import android.content.DialogInterface;

import java.util.List;

class RestoreConfirmListener implements DialogInterface.OnClickListener {

    final ItemClickListener itemClickListener;
    final int position;

    private void cancelReminders(List list) {
        for (Long reminderId : (List<Long>) list) {
            // Math.toIntExact throws ArithmeticException for an ID outside the int range.
            ScheduledAlarm.cancelById(itemClickListener.restoreActivity.asContext(), Math.toIntExact(reminderId));
        }
    }

    RestoreConfirmListener(ItemClickListener itemClickListener, int position) {
        this.itemClickListener = itemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        itemClickListener.restoreActivity.purchaseModel.getAll().observe(itemClickListener.restoreActivity,
                scheduledReminders -> cancelReminders(scheduledReminders));
        itemClickListener.restoreActivity.downloadBackupFile(
                (String) RestoreActivity.getDriveIds(itemClickListener.restoreActivity).get(position),
                (String) RestoreActivity.getTitles(itemClickListener.restoreActivity).get(position));
        itemClickListener.restoreActivity.finish();
    }
}
