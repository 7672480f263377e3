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

import f.b_2;

import g.d_2;

import java.util.Objects;

/**
 * Activity que gerencia a tela Configuração.
 * A classa {@link SettingsActivity.SettingsFragment} é o fragmento que não tem a ActionBar da
 * SettingsActivity e contém as configurações.
 */

public class SettingsActivity extends AppCompatActivity {

    /**
     * Shared summary updater. It always returns true, so the new value is stored.
     */
    static private Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null; applySummary passes the stored string with "" as its
            // default.
            String s = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A value not among the list's values gives a negative index, and the summary is
                // cleared.
                int index = listPreference.O0(s);

                // Set the summary to reflect the new value.
                preference.y0(
                        index >= 0
                                ? listPreference.P0()[index]
                                : null);

            } else if (Objects.equals(preference.o(), "alarm_tom") || Objects.equals(preference.o(), "notification_ringtone")) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(s)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.x0(R.string.pref_ringtone_silent);

                } else {
                    // getRingtone gives null when the URI cannot be resolved, which the branch
                    // below handles.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.i(), Uri.parse(s));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.y0(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.i());
                        preference.y0(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.y0(s);
            }
            // Ringtone keys are matched by key string because they are plain Preference objects.
            return true;
        }
    };

    /**
     * Associates the given preference to the {@link SettingsActivity#summaryListener}
     * which updates the preference's summary based on its value.
     */
    static void bindSummary(Preference preference) {
        // Shows the current value at once, in addition to the updates on later changes.
        applySummary(preference);
    }

    /**
     * Updates the preference summary to reflect its new value.
     */
    private static void applySummary(Preference preference) {
        // Trigger the listener immediately with the preference's
        // current value.
        preference.t0(summaryListener);
        // Only keys stored as strings can be bound; SharedPreferences.getString throws
        // ClassCastException for other types. A missing key reads as "", which ringtone keys show
        // as silent.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.i())
                        .getString(preference.o(), ""));
    }

    /**
     * Sets the toolbar with the back button
     */
    private void setupToolbar() {
        // The layout must contain R.id.toolbar; the navigation icon closes the activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();        // close this activity and return to the previous activity (if there is any)
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = w();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.u(true);
            actionBar.s(true);
        }
    }

    /**
     * Replaces the fragment with a new one, so every summary is reread from storage after a picker
     * returns.
     */
    public void showSettingsFragment() {
        // Display the fragment as the main content.
        getSupportFragmentManager().n()
                .o(R.id.fragment_container, new SettingsFragment())
                .g();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_without_toolbar);
        setupToolbar();

        // Display the fragment as the main content.
        getSupportFragmentManager().n()
                .o(R.id.fragment_container, new SettingsFragment())
                .g();
    }

    /**
     * Fragmento com as preferências de Google Calendar, alarme e notificação.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        SwitchPreference googleCalendarSwitch;

        //Alarm variables
        boolean alarmEnabled;
        PreferenceCategory alarmCategory;
        SwitchPreference alarmSwitch;
        Preference alarmType;
        Preference alarmTone;
        SeekBarPreference alarmVolume;
        Preference alarmSnooze;
        Preference alarmTimeBefore;

        /**
         * The launchers are created as field initializers because the Activity Result API requires
         * registration before the fragment is created.
         */
        final f.c_2 ringtoneLauncher = registerForActivityResult(
                new d_2(),
                new b_2() {
                    public void a(f.a_2 result) {
                        // A cancelled picker leaves the stored value unchanged.
                        if (result.b() == Activity.RESULT_OK) {
                            Intent intent = result.a();
                            if (intent == null) {
                                return;
                            }

                            Uri uri = intent.getParcelableExtra(
                                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            // A null picked URI means silent and is stored as "", which the
                            // summary and the picker both treat as silent.
                            if (uri != null) {
                                Prefs.setString(SettingsFragment.this.getContext(), notificationRingtone.o(), uri.toString());
                            } else {
                                Prefs.setString(SettingsFragment.this.getContext(), notificationRingtone.o(), "");
                            }

                            // The picker result is written through Prefs rather than the
                            // Preference, so the fragment is rebuilt to show the new summary.
                            if (getActivity() != null) {
                                ((SettingsActivity) getActivity()).showSettingsFragment();
                            }
                        }
                    }

                    @Override
                    public void onActivityResult(Object o) {
                        a((f.a_2) o);
                    }
                });

        final f.c_2 alarmToneLauncher = registerForActivityResult(
                new d_2(),
                new b_2() {
                          public void a(f.a_2 result) {
                              if (result.b() == Activity.RESULT_OK) {
                                  Intent intent = result.a();
                                  if (intent == null) {
                                      return;
                                  }

                                  Uri uri = intent.getParcelableExtra(
                                          RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                  if (uri != null) {
                                      // alarmTone is assigned in onCreate, which runs before the
                                      // picker can be launched.
                                      Prefs.setString(SettingsFragment.this.getContext(), alarmTone.o(), uri.toString());
                                  } else {
                                      Prefs.setString(SettingsFragment.this.getContext(), alarmTone.o(), "");
                                  }

                                  if (getActivity() != null) {
                                      ((SettingsActivity) getActivity()).showSettingsFragment();
                                  }
                              }
                          }

                          @Override
                          public void onActivityResult(Object o) {
                              a((f.a_2) o);
                          }
                      });

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences are loaded here rather than in the empty onCreatePreferences, and
            // the lookups below depend on it.
            p(R.xml.preferences);

            //Google Calendar
            googleCalendarSwitch = (SwitchPreference) a("google_calendar_active");

            //Alarm settings
            alarmCategory = (PreferenceCategory) a("alarm_category");
            alarmSwitch = (SwitchPreference) alarmCategory.K0("alarm_active");
            alarmType = alarmCategory.K0("alarm_type");
            alarmVolume = (SeekBarPreference) alarmCategory.K0("alarm_volume");
            alarmTone = alarmCategory.K0("alarm_tom");
            alarmSnooze =  alarmCategory.K0("alarm_snooze");
            alarmTimeBefore = alarmCategory.K0("alarm_time_before");
            // getActivity must be non-null here, since the fragment is attached when onCreate
            // runs.
            alarmEnabled = Prefs.getBoolean(getActivity().getApplicationContext(), "alarm_active");

            // For non-premium users, google_calendar_active is written as false on every visit.
            if (!PlantaoFacilApplication.getInstance().services.appBootstrap.isPremium()) {
                googleCalendarSwitch.m0(false);
                Prefs.setBoolean(getContext(), "google_calendar_active", false);
            }

            // When alarms are off at load, the dependent preferences start in the same state the
            // switch listener gives them when turned off.
            if (!alarmEnabled) {
                alarmType.w0(false);
                alarmVolume.m0(false);
                alarmTone.w0(false);
                alarmSnooze.w0(false);
                alarmTimeBefore.w0(false);
                alarmType.y0(alarmType.A());
            }

            // Returning true lets the switch store its new value after the dependent preferences
            // are toggled.
            alarmSwitch.t0(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = ((Boolean) newValue).booleanValue();
                    if (enabled) {
                        alarmSwitch.B0(getResources().getString(R.string.active));
                        alarmType.w0(true);
                        alarmVolume.m0(true);
                        alarmTone.w0(true);
                        alarmSnooze.w0(true);
                        alarmTimeBefore.w0(true);
                    } else {
                        alarmSwitch.B0(getResources().getString(R.string.inactive));
                        alarmType.w0(false);
                        alarmVolume.m0(false);
                        alarmTone.w0(false);
                        alarmSnooze.w0(false);
                        alarmTimeBefore.w0(false);
                    }
                    return true;
                }
            });

            //Alarm bindings
            bindSummary(a("alarm_type"));
            // alarm_tom and notification_ringtone go through the ringtone branch of
            // summaryListener.
            bindSummary(a("alarm_tom"));
            bindSummary(a("alarm_snooze"));

            //Notification
            notificationCategory = (PreferenceCategory) a("notification_category");
            notificationSwitch = (SwitchPreference) notificationCategory.K0("notification_active");
            notificationRingtone = notificationCategory.K0("notification_ringtone");
            notificationVibrate = notificationCategory.K0("notification_vibrate");
            notificationEnabled = Prefs.getBoolean(getActivity().getApplicationContext(), "notification_active");
            // When notifications are off at load, ringtone and vibrate start in the off state,
            // matching the switch listener below.
            if (!notificationEnabled) {
                notificationRingtone.w0(false);
                notificationVibrate.w0(false);
            }

            notificationSwitch.t0(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = ((Boolean) newValue).booleanValue();
                    if (enabled) {
                        notificationSwitch.B0(getResources().getString(R.string.active));

                        notificationRingtone.w0(true);
                        notificationVibrate.w0(true);
                    } else {
                        notificationSwitch.B0(getResources().getString(R.string.inactive));

                        notificationRingtone.w0(false);
                        notificationVibrate.w0(false);
                    }
                    return true;
                }
            });

            //Notification bindings
            bindSummary(a("notification_ringtone"));

        }

        /**
         * These fields are assigned in onCreate and read by the picker callbacks and by f.
         */
        Preference notificationRingtone;
        Preference notificationVibrate;
        boolean notificationEnabled;
        PreferenceCategory notificationCategory;
        SwitchPreference notificationSwitch;

        /**
         * Clicks on either ringtone key open the system ringtone picker; all other preferences
         * fall through to the default handling.
         */
        @Override
        public boolean f(Preference preference) {
            if (preference.o().equals(notificationRingtone.o())) {
                // Launch the ringtone picker for notification
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

                // Current value, if any
                String strExistingValue = Prefs.getString(getContext(), notificationRingtone.o());
                // A stored "" (silent) preselects nothing, and a never-set value (null) preselects
                // the default notification sound.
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
                // The pick is handled by ringtoneLauncher's callback, which stores it and rebuilds
                // the fragment.
                ringtoneLauncher.a(intent);
                return true;

            } else if (preference.o().equals(alarmTone.o())) {
                // Launch the ringtone picker for the alarm tone
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The alarm picker also lists notification sounds and uses the default
                // notification URI.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

                // Current value, if any
                String strExistingValue = Prefs.getString(getContext(), alarmTone.o());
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
                // The pick is handled by alarmToneLauncher's callback.
                alarmToneLauncher.a(intent);
                return true;
            } else {
                return super.f(preference);
            }
        }
    }
}
