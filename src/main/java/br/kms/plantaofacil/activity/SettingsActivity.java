/*
 * Settings screen that hosts a preference fragment below its own toolbar. The fragment loads the
 * preferences XML and keeps the Google Calendar switch off for non-gold subscribers. It ties the
 * alarm and notification switches to whether their dependent rows can be used. Summaries come from
 * one shared listener that formats list, ringtone and plain values. Tapping a ringtone row opens
 * the system ringtone picker; the picked URI is stored through Prefs, and the activity then
 * rebuilds the fragment so its summaries are read again.
 */
package br.kms.plantaofacil.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import app.core.Prefs;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;

import java.util.Objects;

/**
 * Activity que gerencia a tela Configuração.
 * A classa {@link SettingsActivity.SettingsFragment} é o fragmento que não tem a ActionBar da
 * SettingsActivity e contém as configurações.
 */

public class SettingsActivity extends AppCompatActivity {

    /**
     * Shared by all bound preferences. It writes only the summary and returns true, so the new
     * value is always saved.
     */
    static private Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String s = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value not among entryValues, which clears the
                // summary. For example, a stored value at index 2 of entryValues shows entries[2].
                int index = listPreference.findIndexOfValue(s);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (Objects.equals(preference.getKey(), "alarm_tom") || Objects.equals(preference.getKey(), "notification_ringtone")) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(s)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    // The stored string is parsed as a URI, and the title comes from the ringtone
                    // it resolves to.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(s));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(s);
            }
            // Returning false would reject the change; this listener never does.
            return true;
        }
    };

    /**
     * Associates the given preference to the {@link SettingsActivity#summaryListener}
     * which updates the preference's summary based on its value.
     */
    static void bindSummary(Preference preference) {
        // Only delegates to applySummary.
        applySummary(preference);
    }

    /**
     * Updates the preference summary to reflect its new value.
     */
    private static void applySummary(Preference preference) {
        // Trigger the listener immediately with the preference's
        // current value.
        preference.setOnPreferenceChangeListener(summaryListener);
        // Called directly once so the summary is right as soon as the screen opens, before any
        // change. The value is read as a string with an empty default, so a missing ringtone key
        // shows the silent text.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Sets the toolbar with the back button
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before setupActionBar, which reads the bar through
        // getSupportActionBar.
        setSupportActionBar(toolbar);
        setupActionBar();

        // The navigation icon closes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();        // close this activity and return to the previous activity (if there is any)
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Replacing the fragment with a new instance reruns its onCreate and bindSummary calls. The
     * picker callbacks use this to show the newly stored tone.
     */
    public void showSettingsFragment() {
        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both R.id.toolbar and R.id.fragment_container.
        setContentView(R.layout.settings_without_toolbar);
        setupToolbar();

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment())
                .commit();
    }

    /**
     * Fragmento com as preferências de Google Calendar, alarme e notificação.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Disabled, with its value stored as false, in onCreate when the user is not a gold
         * subscriber.
         */
        SwitchPreference googleCalendarSwitch;

        //Alarm variables
        boolean alarmEnabled;
        /**
         * alarmEnabled holds the stored alarm_active flag, read once in onCreate. The rows below
         * are looked up inside this category and are enabled or disabled together.
         */
        PreferenceCategory alarmCategory;
        SwitchPreference alarmSwitch;
        Preference alarmType;
        Preference alarmTone;
        SeekBarPreference alarmVolume;
        Preference alarmSnooze;
        Preference alarmTimeBefore;

        /**
         * Registered as field initialisers, so registration happens while the fragment is
         * constructed, before it is created, as the Activity Result API requires.
         */
        final ActivityResultLauncher<Intent> ringtoneLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            // A RESULT_OK result without data is ignored.
                            if (intent == null) {
                                return;
                            }

                            Uri uri = intent.getParcelableExtra(
                                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            // A null URI means silent was picked. The empty string stored for it
                            // makes the summary listener show the silent text.
                            if (uri != null) {
                                // Stored through Prefs instead of through the preference, so the
                                // summary listener is not triggered; the fragment rebuild below
                                // refreshes the summary instead.
                                Prefs.setString(SettingsFragment.this.getContext(), notificationRingtone.getKey(), uri.toString());
                            } else {
                                Prefs.setString(SettingsFragment.this.getContext(), notificationRingtone.getKey(), "");
                            }

                            // getActivity is null once the fragment is detached, and then the
                            // rebuild is skipped.
                            if (getActivity() != null) {
                                ((SettingsActivity) getActivity()).showSettingsFragment();
                            }
                        }
                    }
                });

        /**
         * Same flow as ringtoneLauncher, but for the alarm tone key.
         */
        final ActivityResultLauncher<Intent> alarmToneLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                          @Override
                          public void onActivityResult(ActivityResult result) {
                              if (result.getResultCode() == Activity.RESULT_OK) {
                                  Intent intent = result.getData();
                                  if (intent == null) {
                                      return;
                                  }

                                  Uri uri = intent.getParcelableExtra(
                                          RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                  if (uri != null) {
                                      Prefs.setString(SettingsFragment.this.getContext(), alarmTone.getKey(), uri.toString());
                                  } else {
                                      Prefs.setString(SettingsFragment.this.getContext(), alarmTone.getKey(), "");
                                  }

                                  if (getActivity() != null) {
                                      ((SettingsActivity) getActivity()).showSettingsFragment();
                                  }
                              }
                          }
                      });

        /**
         * Left empty because the preferences are added in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must follow super.onCreate, which prepares the preference manager that
            // addPreferencesFromResource uses.
            addPreferencesFromResource(R.xml.preferences);

            //Google Calendar
            googleCalendarSwitch = (SwitchPreference) findPreference("google_calendar_active");

            //Alarm settings
            alarmCategory = (PreferenceCategory) findPreference("alarm_category");
            // These keys are searched within the alarm category, so the XML must place them there;
            // a missing key leaves a null field.
            alarmSwitch = (SwitchPreference) alarmCategory.findPreference("alarm_active");
            alarmType = alarmCategory.findPreference("alarm_type");
            alarmVolume = (SeekBarPreference) alarmCategory.findPreference("alarm_volume");
            alarmTone = alarmCategory.findPreference("alarm_tom");
            alarmSnooze =  alarmCategory.findPreference("alarm_snooze");
            alarmTimeBefore = alarmCategory.findPreference("alarm_time_before");
            // Read once; after this, the switch listener keeps the rows in step with changes.
            alarmEnabled = Prefs.getBoolean(getActivity().getApplicationContext(), "alarm_active");

            // For non-gold subscribers the calendar switch is disabled and its stored value is
            // forced to false each time the screen opens.
            if (!PlantaoFacilApplication.getInstance().services.repository.isGoldSubscriber()) {
                googleCalendarSwitch.setEnabled(false);
                Prefs.setBoolean(getContext(), "google_calendar_active", false);
            }

            // setSelectable(false) only stops taps on a row. The volume slider is dragged instead
            // of tapped, so it is disabled.
            if (!alarmEnabled) {
                alarmType.setSelectable(false);
                alarmVolume.setEnabled(false);
                alarmTone.setSelectable(false);
                alarmSnooze.setSelectable(false);
                alarmTimeBefore.setSelectable(false);
                alarmType.setSummary(alarmType.getSummary());
            }

            // Applies the same enabling pattern as the startup check. The title text is changed
            // only here, not on opening, and returning true lets the new switch value be saved.
            alarmSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = ((Boolean) newValue).booleanValue();
                    if (enabled) {
                        alarmSwitch.setTitle(getResources().getString(R.string.active));
                        alarmType.setSelectable(true);
                        alarmVolume.setEnabled(true);
                        alarmTone.setSelectable(true);
                        alarmSnooze.setSelectable(true);
                        alarmTimeBefore.setSelectable(true);
                    } else {
                        alarmSwitch.setTitle(getResources().getString(R.string.inactive));
                        alarmType.setSelectable(false);
                        alarmVolume.setEnabled(false);
                        alarmTone.setSelectable(false);
                        alarmSnooze.setSelectable(false);
                        alarmTimeBefore.setSelectable(false);
                    }
                    return true;
                }
            });

            //Alarm bindings
            bindSummary(findPreference("alarm_type"));
            // alarm_tom matches the ringtone key checked in summaryListener, so it shows a
            // ringtone title or the silent text.
            bindSummary(findPreference("alarm_tom"));
            bindSummary(findPreference("alarm_snooze"));

            //Notification
            notificationCategory = (PreferenceCategory) findPreference("notification_category");
            notificationSwitch = (SwitchPreference) notificationCategory.findPreference("notification_active");
            notificationRingtone = notificationCategory.findPreference("notification_ringtone");
            notificationVibrate = notificationCategory.findPreference("notification_vibrate");
            // Same one-time check as alarmEnabled, for the notification rows.
            notificationEnabled = Prefs.getBoolean(getActivity().getApplicationContext(), "notification_active");
            if (!notificationEnabled) {
                notificationRingtone.setSelectable(false);
                notificationVibrate.setSelectable(false);
            }

            // Mirrors the alarm switch listener for the two notification rows.
            notificationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = ((Boolean) newValue).booleanValue();
                    if (enabled) {
                        notificationSwitch.setTitle(getResources().getString(R.string.active));

                        notificationRingtone.setSelectable(true);
                        notificationVibrate.setSelectable(true);
                    } else {
                        notificationSwitch.setTitle(getResources().getString(R.string.inactive));

                        notificationRingtone.setSelectable(false);
                        notificationVibrate.setSelectable(false);
                    }
                    return true;
                }
            });

            //Notification bindings
            bindSummary(findPreference("notification_ringtone"));

        }

        /**
         * These fields are assigned in onCreate and read by the picker callbacks and by onPreferenceTreeClick.
         */
        Preference notificationRingtone;
        Preference notificationVibrate;
        boolean notificationEnabled;
        PreferenceCategory notificationCategory;
        SwitchPreference notificationSwitch;

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Keys are compared rather than instances, so this matches whichever object the tree
            // passes for that key.
            if (preference.getKey().equals(notificationRingtone.getKey())) {
                // Launch the ringtone picker for notification
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Both the default and silent choices are offered; silent comes back as a null
                // URI.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

                // Current value, if any
                String strExistingValue = Prefs.getString(getContext(), notificationRingtone.getKey());
                // A null from Prefs preselects the system default notification sound, and an empty
                // string preselects silent. Any other value is parsed as the current URI.
                if (strExistingValue != null) {
                    // Check if it's set to Silent
                    if (strExistingValue.length() == 0) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    } else {
                        // Otherwise, let the user decide
                        Uri uri = Uri.parse(strExistingValue);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                uri);
                    }
                } else {
                    Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                }
                // Returning true marks the click as handled, so no other handling runs for this
                // row.
                ringtoneLauncher.launch(intent);
                return true;

            } else if (preference.getKey().equals(alarmTone.getKey())) {
                // Launch the ringtone picker for the alarm tone
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Same as the notification branch, but with the alarm ringtone type and the system
                // default alarm sound.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_ALARM_ALERT_URI);

                // Current value, if any
                String strExistingValue = Prefs.getString(getContext(), alarmTone.getKey());
                if (strExistingValue != null) {
                    // Check if it's set to Silent
                    if (strExistingValue.length() == 0) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    } else {
                        // Otherwise, let the user decide
                        Uri uri = Uri.parse(strExistingValue);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                uri);
                    }
                } else {
                    Uri uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                }
                alarmToneLauncher.launch(intent);
                return true;
            } else {
                // Rows other than the two tones get the default handling.
                return super.onPreferenceTreeClick(preference);
            }
        }
    }
}
