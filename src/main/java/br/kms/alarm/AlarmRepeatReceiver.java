/*
 * Receives the repeating alarm broadcast, schedules its own next run and queues JobService to
 * recompute shift alarms. In test mode it first appends the run time to a log file.
 */
package br.kms.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.kms.plantaofacil.PlantaoFacilApplication;

import java.io.File;
import java.util.Calendar;

import v1.AlarmScheduler;
import v1.FileLogger;
import v1.StorageFiles;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PlantaoFacilApplication.isTestMode()) {
            Calendar calendar = Calendar.getInstance();
            calendar.getTime();
            File ficheiro = StorageFiles.getFile(context, "PlantaoFacil/PlantaoFacil teste", "RepeatReceiver.txt");
            FileLogger.write(ficheiro, "Executou em: " + calendar.getTime() + "\n", true);
        }

        // Agenda próximo disparo
        long tempoAtual = SystemClock.elapsedRealtime();
        // 24 * 60 * 1000 ms is 1,440,000 ms, which is 24 minutes.
        long intervalo = 24 * 60 * 1000L;
        // The trigger time is on the elapsed-realtime clock, which counts from boot, not on
        // wall-clock time.
        long proximoRefresh = tempoAtual + intervalo;

        // Each run re-arms the next one with this receiver's own intent.
        AlarmScheduler.schedule(context, new Intent(context, AlarmRepeatReceiver.class), 0, proximoRefresh);

        JobService.enqueue(context, new Intent());
    }
}
