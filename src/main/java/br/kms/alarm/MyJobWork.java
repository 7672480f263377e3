/*
 * Runs as a WorkManager worker that once per day loads the shifts for today and the next two days
 * from the database. It passes them to MainActivity.scheduleAlarms, which is how alarms get
 * scheduled from the background. buildRequest produces the 24-hour periodic request that callers
 * enqueue. In debug mode it writes start and end markers to a log file.
 */
package br.kms.alarm;

import app.core.FileIo;
import app.core.FileStorage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.activity.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyJobWork extends Worker {

    /**
     * A 24-hour period with no constraints, so WorkManager runs it roughly once per day, whenever
     * the system allows.
     */
    public static PeriodicWorkRequest buildRequest() {
        return new PeriodicWorkRequest.Builder( MyJobWork.class, 24, TimeUnit.HOURS )
                .build();
    }

    public MyJobWork( @NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String newLine = "\n";
        Calendar calendar;

        // Assigned only in the debug branch; the closing log block writes to it under the same
        // flag check.
        File f = null;

        if (PlantaoFacilApplication.getDebugFlag() ) {

            // XXX Log para teste >>>>>>>>>>

            calendar = Calendar.getInstance();
            String logstr;

            f = FileStorage.getFile(getApplicationContext(), "PlantaoFacil/PlantaoFacil teste", "JobService.txt");

            calendar.getTime();

            logstr = newLine + " ----------" + newLine;
            FileIo.writeStringAppend(f, logstr, true);

            logstr = newLine + " MYJobWork Executou em: " + calendar.getTime() + newLine;
            FileIo.writeStringAppend(f, logstr, true);

            // XXX Fim Log para teste <<<<<<<<<<
        }

        // Capturando dados apenas de hoje à n dias...
        int dias = 2;

        // The range runs from midnight today to midnight two days later. Example: a run at 15:30
        // on the 10th queries the 10th at 00:00 through the 12th at 00:00.
        Calendar startCalendar = Calendar.getInstance(Locale.getDefault());

        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // A clone, so advancing the end date leaves the start time at midnight while keeping the
        // same truncation.
        Calendar endCalendar = (Calendar) startCalendar.clone();
        endCalendar.add(Calendar.DATE,dias);

        MainActivity.scheduleAlarms(PlantaoFacilApplication.getInstance().getDatabase().getDateTypeDao()
                .getEscalasInRange(startCalendar.getTime(), endCalendar.getTime()), getApplicationContext());

        if (PlantaoFacilApplication.getDebugFlag())
        {
            String logstr;
            logstr = "Fim do JobService: " + newLine;
            FileIo.writeStringAppend(f, logstr, true);

            logstr = newLine + "----------------------------" + newLine;
            FileIo.writeStringAppend(f, logstr, true);
        }

        // Success is returned whenever scheduling returns normally; nothing is retried from here.
        return ListenableWorker.Result.success();
    }
}
