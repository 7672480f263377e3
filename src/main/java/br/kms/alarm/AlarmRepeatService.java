/*
 * Android service that, each time it is started, runs a worker thread to schedule shift alarms
 * that are still ahead and then stops itself. The thread loads the date-keyed schedule and the
 * shift groups, from the database when one is returned and otherwise from the application loaders.
 * It walks the active entries for today and tomorrow and finds their group's shifts. For each
 * entry it schedules at most one shift alarm, and only if the hour-and-minute offset from
 * preferences leaves that alarm later than now and on today's day. In test mode each run is
 * appended to a text file.
 */
package br.kms.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.model.Shift;
import br.kms.plantaofacil.model.ScheduleDatabase;
import br.kms.plantaofacil.model.ScheduleEntry;
import br.kms.plantaofacil.model.ShiftGroup;
import br.kms.utils.Logger;
import br.kms.utils.PreferenceUtils;
import br.kms.utils.StorageUtils;
import br.kms.utils.TextFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlarmRepeatService extends Service {

    /**
     * Filled by the worker thread on each run; the map and list are replaced, not merged, every
     * time.
     */
    private ScheduleDatabase database;
    private HashMap<String, List<ScheduleEntry>> scheduleByDate;
    private ArrayList<ShiftGroup> shiftGroups;
    /**
     * Created inside the worker thread; its pattern must match the keys of scheduleByDate.
     */
    SimpleDateFormat dateFormat;
    /**
     * Set in onStartCommand before the thread starts, because the preference read inside the
     * thread uses it.
     */
    private Context context;

    /**
     * Linear scan of the loaded groups; gives null when the groups are not loaded yet or no id
     * matches, and callers skip the entry in that case.
     */
    private ShiftGroup findGroupById(Integer id) {
        if (shiftGroups == null) {
            return null;
        }

        for (ShiftGroup group : shiftGroups) {
            if (group.getId() == id)
                return group;
        }
        return null;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Started-only service; binding gives no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start request spawns a new thread, so the file and preference work stays off the main
     * thread, and overlapping starts run independently.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        new RepeatThread().start();

        return super.onStartCommand(intent, flags, startId);
    }

    class RepeatThread extends Thread {

        public void run() {
            // Stays null outside test mode; every later append is behind the same test-mode check.
            File testFile = null;
            try {

                if (PlantaoFacilApplication.isTestMode()) {
                    Calendar c = Calendar.getInstance();
                    Date currentTime = c.getTime();
                    testFile = StorageUtils.getFile("PlantaoFacil/PlantaoFacil teste", "RepeatService.txt");
                    TextFileUtils.append(testFile, "Executou em: " + currentTime + "\n", true);
                }

                dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                Calendar c = Calendar.getInstance();
                Calendar alarmTimeCal = Calendar.getInstance();
                // calPlusOneHoraAlarme starts as a copy of tomorrow's time but is rebuilt field by
                // field before each use.
                Calendar calPlusOne = Calendar.getInstance();
                calPlusOne.add(Calendar.DATE, 1);
                Calendar calPlusOneHoraAlarme = Calendar.getInstance();
                calPlusOneHoraAlarme.add(Calendar.DATE, 1);

                String day = dateFormat.format(c.getTime());
                String dayPlusOne = dateFormat.format(calPlusOne.getTime());

                // With no database, both structures come from the application loaders instead;
                // either may still be null, which skips all scheduling below.
                database = PlantaoFacilApplication.getDatabase(getApplicationContext());
                if (database == null) {
                    scheduleByDate = PlantaoFacilApplication.loadScheduleByDate(getApplicationContext());
                    shiftGroups = PlantaoFacilApplication.loadShiftGroups(getApplicationContext());
                } else {
                    scheduleByDate = database.getScheduleByDate();
                    shiftGroups = database.getShiftGroups();
                }

                if (scheduleByDate != null && shiftGroups != null) {
                    List<ScheduleEntry> scheduleList = scheduleByDate.get(day);
                    List<ScheduleEntry> scheduleListNextDay = scheduleByDate.get(dayPlusOne);

                    // Today's entries come first, so a matching shift today is tried before any
                    // entry for tomorrow.
                    List<ScheduleEntry> scheduleFullList = new ArrayList<ScheduleEntry>();
                    if (scheduleList != null) {
                        scheduleFullList.addAll(scheduleList);
                    }

                    if (scheduleListNextDay != null) {
                        scheduleFullList.addAll(scheduleListNextDay);
                    }

                    Calendar alarmComparer = Calendar.getInstance();
                    // A value of -1 stands for a fixed offset of one hour earlier. Otherwise the
                    // stored millisecond time is read only for its local hour and minute, and both
                    // are negated so that add() moves the alarm back. A stored 1:30 gives -1 and
                    // -30.
                    Long alarmBefore = PreferenceUtils.getLong(context, "alarm_time_before");
                    Integer alarmBeforeHorasInt, alarmBeforeMinutosInt;
                    if (alarmBefore == -1) {
                        alarmBeforeHorasInt = -1;
                        alarmBeforeMinutosInt = 0;
                    } else {
                        alarmComparer.setTimeInMillis(alarmBefore);
                        Integer alarmBeforeHoras = alarmComparer.get(Calendar.HOUR_OF_DAY);
                        Integer alarmBeforeMinutos = alarmComparer.get(Calendar.MINUTE);
                        alarmBeforeHorasInt = alarmBeforeHoras * -1;
                        alarmBeforeMinutosInt = alarmBeforeMinutos * -1;
                    }

                    for (int i = 0; i < scheduleFullList.size(); i++) {
                        // The entry's profile id is used as the group id in the lookup below.
                        int profileId = scheduleFullList.get(i).getProfileId();
                        ScheduleEntry entry = scheduleFullList.get(i);

                        if (entry.isActive()) {
                            int plantaoId = entry.getShiftId();
                            ShiftGroup group = findGroupById(profileId);
                            if (group != null && group.getShifts() != null && !group.getShifts().isEmpty()) {
                                for (Shift obj : group.getShifts()) {
                                    Logger.log("While -- a.plantao: " + obj.getShiftName() + "data: " + obj.getDate() + " hora " + obj.getHour());
                                    // A result other than -1 is taken to mean that this shift
                                    // belongs to the entry on today's date; the tomorrow check
                                    // below is reached only when this fails.
                                    if (obj.indexOf(day, plantaoId) != -1) {
                                        // Alarm time is today at the shift hour, minute 0, shifted
                                        // by the offset. With shift hour 8 and the default offset
                                        // it becomes 7:00, so it is kept only if now is before
                                        // 7:00. Hour 0 shifted back rolls to yesterday and so is
                                        // never ahead.
                                        alarmTimeCal.set(Calendar.YEAR, c.get(Calendar.YEAR));
                                        alarmTimeCal.set(Calendar.MONTH, c.get(Calendar.MONTH));
                                        alarmTimeCal.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
                                        alarmTimeCal.set(Calendar.HOUR_OF_DAY, obj.getHour());
                                        alarmTimeCal.set(Calendar.MINUTE, 0);
                                        alarmTimeCal.add(Calendar.HOUR_OF_DAY, alarmBeforeHorasInt);
                                        alarmTimeCal.add(Calendar.MINUTE, alarmBeforeMinutosInt);

                                        if (c.compareTo(alarmTimeCal) < 0) {
                                            Logger.log("Ativar Plantao via SERVICE");
                                            if (PlantaoFacilApplication.isTestMode()) {
                                                TextFileUtils.append(testFile, "Ativa Plantao via Service: data:" + obj.getDate() + " hora:" + obj.getHour() + "\n", true);
                                                TextFileUtils.append(testFile, "Tocar em: " + alarmTimeCal.getTime() + "\n", true);
                                            }

                                            // The break ends the search through this group's
                                            // shifts for the current entry only; the outer loop
                                            // goes on with the next entry.
                                            obj.scheduleAlarm(getApplicationContext());
                                            break;
                                        } else {
                                            Logger.log("Plantao do dia ja passou");
                                        }
                                    } else if (obj.indexOf(dayPlusOne, plantaoId) != -1) {
                                        // Same construction on tomorrow's date. With shift hour 1
                                        // and an offset of -2 hours it becomes 23:00 today and
                                        // passes the test below. With shift hour 8 and the default
                                        // offset it becomes 7:00 tomorrow and is skipped. Only the
                                        // day of month is compared with today.
                                        calPlusOneHoraAlarme.set(Calendar.YEAR, calPlusOne.get(Calendar.YEAR));
                                        calPlusOneHoraAlarme.set(Calendar.MONTH, calPlusOne.get(Calendar.MONTH));
                                        calPlusOneHoraAlarme.set(Calendar.DAY_OF_MONTH, calPlusOne.get(Calendar.DAY_OF_MONTH));
                                        calPlusOneHoraAlarme.set(Calendar.HOUR_OF_DAY, obj.getHour());
                                        calPlusOneHoraAlarme.set(Calendar.MINUTE, 0);
                                        calPlusOneHoraAlarme.add(Calendar.HOUR_OF_DAY, alarmBeforeHorasInt);
                                        calPlusOneHoraAlarme.add(Calendar.MINUTE, alarmBeforeMinutosInt);
                                        // Only alarms that, after the offset, still ring today and are still ahead
                                        if (calPlusOneHoraAlarme.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)
                                                && c.compareTo(calPlusOneHoraAlarme) < 0) {
                                            obj.scheduleAlarm(getApplicationContext());
                                            Logger.log("Tomorrow Alarme via SERVICE " + obj.getShiftName() + " às " + obj.getHour() + " horas ativado com sucesso");
                                            break;
                                        } else {
                                            Logger.log("Plantao do dia ja passou");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Closes this run's block in the test log, including runs where nothing was
                // scheduled.
                if (PlantaoFacilApplication.isTestMode()) {
                    TextFileUtils.append(testFile, "Fim do AlarmRepeatService: \n", true);
                    TextFileUtils.append(testFile, "----------------------------\n", true);
                }

            } catch (IOException e) {
                // The file appends declare IOException, so a failed append ends the run here
                // without scheduling the remaining entries.
                Logger.log("Erro no AlarmRepeatService: " + e);
            } finally {
                // Runs whether the thread finishes or throws, so the service is always stopped
                // after one pass; the next start request begins a fresh run.
                stopSelf();
            }

        }
    }
}
