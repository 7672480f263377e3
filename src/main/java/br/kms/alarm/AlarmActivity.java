/*
 * Shows a full-screen alarm over the lock screen that plays a ringtone, vibrates, or both, then
 * either dismisses or reschedules itself. onCreate sets up the window flags and the alarm volume,
 * reads the sound URI and alarm type from preferences, picks the vibrator, and posts a one-minute
 * timeout. onResume starts the sound or vibration that alarmType selects. snooze, dismissAction
 * and onStop each stop the sound and vibration. snooze also builds an AlarmReceiver intent
 * carrying the same "nomeLocal" extra and schedules it for computeSnoozeTime(). The paused flag is
 * shared between the lifecycle callbacks and the delayed timeout runnable.
 */
package br.kms.alarm;

import app.core.AlarmScheduler;
import app.core.AppLog;
import app.core.Prefs;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import br.kms.plantaofacil.R;

import java.util.Calendar;

public class AlarmActivity extends AppCompatActivity {


    /**
     * Resolved once in onCreate from the "alarm_tom" preference; every stop path calls stop() only
     * when it is non-null and playing.
     */
    private Ringtone ringtone;
    /**
     * Set in onCreate from VibratorManager or the legacy service; cancel() in each stop path ends
     * the repeating waveform that onResume starts.
     */
    Vibrator vibrator;
    /**
     * Per the case labels, "1" is sound only, "2" is vibration only and "3" is both; an empty
     * preference becomes "3", and any other value makes onResume start nothing.
     */
    String alarmType;

    /**
     * Written by onPause (true) and onResume (false); the one-minute timeout reads it when it
     * fires to decide whether to snooze.
     */
    boolean paused = false;

    /**
     * Reschedules the alarm through AlarmReceiver with request code 0 and the same place name,
     * then silences everything and closes the activity.
     */
    public void snooze() {
        AppLog.logDebug("snooze");

        Intent snoozeIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        snoozeIntent.putExtra("nomeLocal", getIntent().getStringExtra("nomeLocal"));

        // Now plus the configured snooze minutes, as an absolute epoch-millisecond time.
        long snoozeTime = computeSnoozeTime();

        AlarmScheduler.scheduleAlarm(this, snoozeIntent, 0, snoozeTime);

        // parar alarme e fechar a activity...
        if( (this.ringtone != null) && (this.ringtone.isPlaying())) {
            this.ringtone.stop();
        }

        if (this.vibrator != null) vibrator.cancel();

        finish();
    }

    /**
     * Stops sound and vibration and finishes without scheduling another alarm; the View parameter
     * matches the android:onClick handler signature.
     */
    public void dismissAction(View view) {

        if( (this.ringtone != null) && (this.ringtone.isPlaying())) {
            this.ringtone.stop();
        }

        if (vibrator != null) vibrator.cancel();

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Window window;

        // Make sure this will appear above the lock screen
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // unlock screen in case of pin, pattern or password (for API 27 and above)
        if (Build.VERSION.SDK_INT >= 27) {
            // With a null callback the result of the unlock request is not observed; the alarm UI
            // stays usable either way because of setShowWhenLocked.
            KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) keyguardManager.requestDismissKeyguard(this, null);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Removes every notification this app has posted, including the one AlarmReceiver shows
        // for this alarm.
        NotificationManagerCompat.from(getApplicationContext()).cancelAll();

        // Safe timeout (1 minuto)
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (!paused) {
                    snooze();
                }
            }

        }, 60000); // 1 min

        // While this screen is shown, the hardware volume keys adjust the alarm stream instead of
        // the ringer.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // The stored index, 15 when unset, is applied directly to STREAM_ALARM; flag 0 means no
        // volume UI is shown.
        int defaultVolume = Prefs.getInt(getApplicationContext(), "alarm_volume", 15);

        if (audio != null) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, defaultVolume, 0);
        }

        String name = getIntent().getStringExtra("nomeLocal");
        TextView tv = findViewById(R.id.nomelocal);
        tv.setText(name);

        // Fallback URI for the system's default alarm sound, used when the preference is empty.
        String tom_default = "content://settings/system/alarm_alert";
        String tom = Prefs.getString(getApplicationContext(), "alarm_tom");

        AppLog.logDebug("Alarm_tom: " + tom);

        // em caso da string não estar setada...
        if (tom.equals("")) tom = tom_default;

        AppLog.logDebug("Alarm_tom new: " + tom);

        alarmType = Prefs.getString(getApplicationContext(), "alarm_type");
        if (alarmType.equals("")) alarmType = "3";

        // RingtoneManager.getRingtone can return null for an unusable URI; the later null checks
        // keep that case silent instead of crashing.
        this.ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(tom));

        // VibratorManager exists only from API 31 (S); older versions fetch the Vibrator service
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The event's key code is read rather than the keyCode parameter; volume-down is only
        // logged, and the event still reaches super so normal volume handling continues.
        int action = event.getKeyCode();

        if (action == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AppLog.logDebug("Volume down button pressed.");
        }

        return super.onKeyDown(keyCode, event);
    }

    public void snoozeAction(View view) {
        snooze();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (paused) paused = false;

        // The attributes are set on every resume, before play(), so the ringtone uses alarm usage
        // and follows the alarm volume set in onCreate.
        if (this.ringtone != null) {
            this.ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        }

        try {

            // Any exception from play() or vibrate() is caught and logged, which leaves the
            // activity open and silent rather than crashing.
            switch (alarmType) {

                case "1":   // Som

                    if( (ringtone != null)) {
                        ringtone.play();
                    }

                    break;

                case "2":   // Vibrar
                    // No delay, 1 s on, 1 s off, repeating from index 0 until cancel().
                    long[] pattern = { 0, 1000, 1000 };

                    if (vibrator != null ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                        }
                        else {
                            vibrator.vibrate(pattern,0);
                        }
                    }

                    break;

                // Som e vibrar
                case "3":

                    // No delay, 1 s on, 2 s off, repeating from index 0; the longer pause than in
                    // case "2" leaves gaps while the ringtone also plays.
                    long[] pattern2 = { 0, 1000, 2000 };

                    if (vibrator != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createWaveform(pattern2, 0));
                        }
                        else {
                            vibrator.vibrate(pattern2,0);
                        }
                    }

                    if( (ringtone != null)) {
                        ringtone.play();
                    }
            }

        } catch (Exception e) {
            AppLog.logError("ALARMACTIVITY onResume - ERROR EM RINGTONE.PLAY or VIBRATOR NULL");
        }
    }

    @Override
    protected void onStop() {
        // Sound and vibration stop whenever the activity stops being visible; the code below then
        // decides from the screen and lock state whether to finish.
        super.onStop();

        if( (ringtone != null) && (ringtone.isPlaying())) {
            ringtone.stop();
        }

        if (vibrator != null) vibrator.cancel();

        PowerManager power_manager;
        KeyguardManager keyguard_manager;

        power_manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        keyguard_manager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

        Boolean isScreenOn;
        Boolean isKeyguardOn;

        // Deu algum erro...
        if((power_manager == null) || (keyguard_manager == null)){
            // If either system service is unavailable, the activity finishes rather than guessing
            // the state.
            finish();
        }
        // OK
        else
        {
            // isInteractive is used as "screen on".
            isScreenOn = power_manager.isInteractive();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // isKeyguardLocked is used from API 28 (P); older versions use the deprecated
                // inKeyguardRestrictedInputMode.
                isKeyguardOn = keyguard_manager.isKeyguardLocked();
            }
            else
            {
                //noinspection deprecation
                isKeyguardOn = keyguard_manager.inKeyguardRestrictedInputMode();
            }

            // Of the four screen/lock combinations, three finish. Only screen off with the
            // keyguard locked keeps the activity alive, because, as the log text says, starting on
            // a dark lock screen causes a stop followed by an automatic restart.
            if(isScreenOn && isKeyguardOn) {

                AppLog.logDebug("Caso especifico -- screenOn e travado com senha mas apertou botao home - -- entao finalizar");

                finish();
            }

            if(!isScreenOn && !isKeyguardOn){

                AppLog.logDebug("Caso especifico -- liberado de senha screenOff pq apertou botao desligar -- entao finalizar");

                finish();
            }

            if(isScreenOn && !isKeyguardOn){

                AppLog.logDebug("Caso resolvido pelo noHistory chamando onDestroy -- sem senha e tela aberta mas apertou botao home -- entao finalizar");

                finish();
            }

            if(!isScreenOn && isKeyguardOn){

                AppLog.logDebug("Caso maluco q acontece quando inicia no lockscreen com tela off chama stop e reinicia sozinhoo -- nao pode finalizar");
            }
        }
    }


    /**
     * Example: with "alarm_snooze" set to "10" at 08:55, Calendar.add gives 09:05 in milliseconds,
     * carrying across hour and day boundaries. An empty preference gives 5 minutes, and a
     * non-numeric value makes parseInt throw NumberFormatException into snooze().
     */
    public long computeSnoozeTime(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int minutes = 5;
        String minutesStr = Prefs.getString( getApplicationContext(),"alarm_snooze" );

        if( ! minutesStr.equals("")) {
            minutes = Integer.parseInt(minutesStr);
        }

        calendar.add(Calendar.MINUTE,minutes );
        return calendar.getTimeInMillis();
    }

}
