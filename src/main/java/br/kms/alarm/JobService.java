/*
 * Schedules the next alarm for each active scale entry dated today or tomorrow. onHandleWork reads
 * entries keyed by "dd-MM-yyyy" dates from the application's ScheduleStore, or loads them when no
 * store exists. It then walks each matching scale group's shifts and moves each shift time back by
 * a stored lead time. It compares that with the moment the job started and lets the first shift
 * still in the future schedule its alarm. enqueue is the entry point; AlarmRepeatReceiver calls it
 * on each repeat with an empty intent.
 */
package br.kms.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.h_2;

import br.kms.plantaofacil.PlantaoFacilApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import s1.ScaleEntry;
import s1.ScaleGroup;
import s1.ScheduleStore;
import s1.Shift;
import v1.DebugLog;
import v1.FileLogger;
import v1.Preferences;
import v1.StorageFiles;

public class JobService extends JobIntentService {

    public static void enqueue(Context context, Intent work) {
        // Job id 1 is fixed, so every call targets the same job id.
        h_2.d(context, JobService.class, 1, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {

            // Stays null outside test mode; every write to it below sits behind the same
            // isTestMode check.
            File ficheiro = null;
            if (PlantaoFacilApplication.isTestMode()) {
                Calendar now = Calendar.getInstance();
                now.getTime();
                ficheiro = StorageFiles.getFile(getApplicationContext(), "PlantaoFacil/PlantaoFacil teste", "JobService.txt");
                FileLogger.write(ficheiro, "Executou em: " + now.getTime() + "\n", true);
            }

            // Scale ids already handled. The list spans both days, so a scale found in today's
            // entries is skipped in tomorrow's.
            List<Integer> tokensJaVerificados = new ArrayList<>();

            // Must match the format of the map keys, or both lookups below return null and nothing
            // is scheduled.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Calendar today = Calendar.getInstance();
            Calendar alarmToday = Calendar.getInstance();
            final Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            final Calendar alarmTomorrow = Calendar.getInstance();
            alarmTomorrow.add(Calendar.DATE, 1);

            // The day keys are fixed once, so a job running across midnight still uses the day it
            // started on.
            final String currentDate = sdf.format(today.getTime());
            final String currentDateTomorrow = sdf.format(tomorrow.getTime());

            HashMap<String, List<ScaleEntry>> mEscalasIDsData = null;

            ScheduleStore mStore = PlantaoFacilApplication.getScheduleStore(getApplicationContext());
            ArrayList<ScaleGroup> mEscalas;
            // A new store keeps mStore non-null for findScaleGroup below. The lists then come from
            // the application loaders, and the loaded groups go into the store it searches.
            if (mStore == null) {
                mStore = new ScheduleStore();
                mEscalasIDsData = PlantaoFacilApplication.loadEntriesByDate(getApplicationContext());
                mEscalas = PlantaoFacilApplication.loadScaleGroups(getApplicationContext());
                if (mEscalas != null) mStore.getScaleGroups().addAll(mEscalas);
            }else {
                mEscalasIDsData = mStore.getEntriesByDate();
                mEscalas = mStore.getScaleGroups();
            }

            // If either loader returned null, nothing is scheduled, but the run still reaches the
            // closing log lines.
            if (mEscalas != null && mEscalasIDsData != null) {
                List<ScaleEntry> dataAtual = mEscalasIDsData.get(currentDate);
                List<ScaleEntry> dataAmanha = mEscalasIDsData.get(currentDateTomorrow);

                // Today's entries come first, so for a scale listed on both days, today's entry is
                // the one used.
                List<ScaleEntry> todosOsMeuEscalas = new ArrayList<>();

                if (dataAtual != null)
                    todosOsMeuEscalas.addAll(dataAtual);
                if (dataAmanha != null)
                    todosOsMeuEscalas.addAll(dataAmanha);

                Calendar aPlantao = Calendar.getInstance();
                Long tomorrowAnterior = Preferences.getLong(getApplicationContext(), "alarm_time_before");

                // Lead time as negative hour and minute offsets. With no stored value (-1) the
                // offset stays -1 hour and 0 minutes, so alarms fall one hour before the shift.
                Integer hora = -1;
                Integer minutos = 0;

                if (tomorrowAnterior != -1) {
                    aPlantao.setTimeInMillis(tomorrowAnterior);
                    // Only the hour and minute of the stored millis are used. A stored time of
                    // 01:30 gives hora -1 and minutos -30.
                    hora = aPlantao.get(Calendar.HOUR_OF_DAY) * (-1);
                    minutos = aPlantao.get(Calendar.MINUTE) * (-1);
                }

                for (int i = 0; i < todosOsMeuEscalas.size(); i++) {
                    int idServ = todosOsMeuEscalas.get(i).getScaleId();
                    ScaleEntry scaleEntry = todosOsMeuEscalas.get(i);
                    if (scaleEntry.isActive()) {
                        if (tokensJaVerificados.contains(idServ)) {
                            DebugLog.error(" SERV O Plantao dessa escala ja foi verificado... pulando");
                            continue;
                        }

                        // marca esta escala como já verificada
                        tokensJaVerificados.add(idServ);

                        // The entry's position is passed to findOccurrence together with the date
                        // to test for each shift.
                        int posicaoServEscala = scaleEntry.getPosition();
                        ScaleGroup escala = mStore.findScaleGroup(idServ);
                        if (escala != null && escala.getShifts() != null && !escala.getShifts().isEmpty()) {
                            for (Shift plantao : escala.getShifts()) {
                                DebugLog.debug("While -- a.plantao: " + plantao.getName() + "data: " + plantao.getDate() + " hora " + plantao.getHour() + ":" + plantao.getMinute());
                                // A shift that occurs today is never tested for tomorrow, because
                                // the tomorrow check lives in the else branch.
                                if (plantao.findOccurrence(currentDate, posicaoServEscala) != -1) {
                                    alarmToday.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), plantao.getHour(), plantao.getMinute());
                                    // Example: a shift at 07:00 with offsets -1 and -30 gives an
                                    // alarm at 05:30 today. A job started at 05:00 schedules it,
                                    // one started at 06:00 does not.
                                    alarmToday.add(Calendar.HOUR_OF_DAY, hora);
                                    alarmToday.add(Calendar.MINUTE, minutos);
                                    if (today.compareTo(alarmToday) < 0) {
                                        DebugLog.debug("Ativar Plantao via SERVICE");

                                        if (PlantaoFacilApplication.isTestMode()) {
                                            FileLogger.write(ficheiro, "Ativa Plantao via Service: " + "data:" + plantao.getDate() + " hora:" + plantao.getHour() + "\n", true);
                                            FileLogger.write(ficheiro, "Tocar em: " + alarmToday.getTime() + "\n", true);
                                        }

                                        // The shift does its own scheduling; alarmToday is only
                                        // used for the check above and the test log.
                                        plantao.scheduleAlarm(getApplicationContext());

                                        // At most one alarm is set per scale group per run: the
                                        // first qualifying shift in list order.
                                        break; //sai do for plantaos
                                    } else {
                                        DebugLog.debug("Plantao do dia ja passou");
                                    }
                                } else {
                                    if (plantao.findOccurrence(currentDateTomorrow, posicaoServEscala) != -1) {
                                        alarmTomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), plantao.getHour(), plantao.getMinute());
                                        alarmTomorrow.add(Calendar.HOUR_OF_DAY, hora);
                                        alarmTomorrow.add(Calendar.MINUTE, minutos);
                                        // Compared with the job's start time. A lead time can pull
                                        // tomorrow's alarm back into today, and it is still
                                        // scheduled if not yet past.
                                        if (today.compareTo(alarmTomorrow) < 0) {
                                            plantao.scheduleAlarm(getApplicationContext());
                                            DebugLog.debug("Tomorrow Alarme via SERVICE " + plantao.getName() + " às " + plantao.getHour() + " horas ativado com sucesso");
                                            break;
                                        } else
                                            DebugLog.debug("Tomorrow Plantao do dia ja passou");
                                    }
                                }
                            }
                        }
                    }
                }

            }

            if (PlantaoFacilApplication.isTestMode()) {
                FileLogger.write(ficheiro, "Fim do JobService: " + "\n", true);
                FileLogger.write(ficheiro, "----------------------------" + "\n", true);
            }
        } catch (IOException ex) {
            // An IOException anywhere in the body ends the run here, after logging, with no
            // further shifts checked.
            DebugLog.error("IOException: " + ex.getMessage());
        }
    }
}
