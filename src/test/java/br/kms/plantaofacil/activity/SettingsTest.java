/*
 * Drives the settings screen under Robolectric and checks both what it shows and what it writes
 * back through Prefs. Each test first seeds Prefs, then builds the activity and idles the main
 * looper so the preference fragment has bound its rows. The helpers find a row by key through the
 * list adapter and click it the way a user would. Assertions then read Prefs and the preference's
 * summary, title and enabled or selectable state. The tall h2000dp qualifier gives the list room
 * to lay out its rows, which row() needs because findViewHolderForAdapterPosition returns null for
 * a row that isn't bound.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.core.Prefs;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;

/**
 * The settings screen: opened from the drawer, it shows the stored choices, gates the Google
 * Calendar switch, and stores colours, the lead time and the two ringtones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    /**
     * JUnit runs this after every test, including one whose assertion throws, so TestSupport.reset
     * is always reached before the next test starts.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * setup() takes the activity through create, start, post-create and resume, and visible()
     * attaches its window. Draining the main looper afterwards runs posted work, such as the
     * fragment binding its rows, before the caller looks up any preference.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The cast throws ClassCastException if another fragment sits in the container, and a missing
     * fragment surfaces as a NullPointerException in every helper below.
     */
    private static SettingsActivity.SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Maps the key to an adapter position through the adapter's PreferencePositionCallback, then
     * returns that row's item view. If the row isn't laid out, the view holder is null and this
     * throws, so it relies on the tall qualifier and on open() having idled the looper.
     */
    private static View row(SettingsActivity activity, String key) {
        RecyclerView list = fragment(activity).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the row view rather than calling the Preference, so the enabled and selectable checks
     * and the click listeners on the user's path are all exercised. Idling afterwards runs
     * whatever the click posted before the caller asserts.
     */
    private static void click(SettingsActivity activity, String key) {
        row(activity, key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the Preference model, not its row, for reading summary, title and state.
     * findPreference returns null when the key isn't in the fragment's hierarchy.
     */
    private static Preference pref(SettingsActivity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    /**
     * The choices are stored before the screen exists, so the summaries prove they are read back
     * on open: alarm_type "2" shows as "Vibração" and snooze "10" as "10 minutos". With no stored
     * lead time or tone, the rows show "01:00" and the silent label.
     */
    @Test
    public void opensFromDrawerShowsStoredChoicesAndSwitchesGroupsOff() {
        PlantaoFacilApplication app = TestSupport.app();
        Prefs.setString(app, "alarm_type", "2");
        Prefs.setString(app, "alarm_snooze", "10");
        Prefs.setBoolean(app, "alarm_active", true);
        Prefs.setBoolean(app, "notification_active", true);
        Prefs.setBoolean(app, "google_calendar_active", true);

        // The drawer only starts an intent, so the test checks that intent's component and then
        // builds SettingsActivity from that same intent itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.settingsItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vibração", pref(activity, "alarm_type").getSummary().toString());
        assertEquals("10 minutos", pref(activity, "alarm_snooze").getSummary().toString());
        assertEquals("01:00", pref(activity, "alarm_time_before").getSummary().toString());
        assertEquals(app.getString(R.string.pref_ringtone_silent), pref(activity, "alarm_tom").getSummary().toString());

        // unpaid: the Google Calendar switch is off and can't be switched on
        assertFalse(pref(activity, "google_calendar_active").isEnabled());
        // True was stored above, yet it reads false after opening, so the screen actually clears
        // the stored switch rather than only disabling it.
        assertFalse(Prefs.getBoolean(app, "google_calendar_active"));

        // The master switch flips alarm_active from the stored true to false. Its title becomes
        // the inactive string, and the alarm rows below stop being selectable, or enabled in the
        // volume's case.
        click(activity, "alarm_active");
        assertFalse(Prefs.getBoolean(app, "alarm_active"));
        assertEquals(app.getString(R.string.inactive), pref(activity, "alarm_active").getTitle().toString());
        assertFalse(pref(activity, "alarm_type").isSelectable());
        assertFalse(pref(activity, "alarm_volume").isEnabled());
        assertFalse(pref(activity, "alarm_time_before").isSelectable());
        // A click on a row that isn't selectable must not open the time picker. getLatestDialog
        // stays null because no dialog has been shown in this test so far.
        click(activity, "alarm_time_before");
        assertNull(ShadowDialog.getLatestDialog());

        // The notification group follows the same rule: switching it off greys out its ringtone
        // and vibrate rows.
        click(activity, "notification_active");
        assertFalse(Prefs.getBoolean(app, "notification_active"));
        assertEquals(app.getString(R.string.inactive), pref(activity, "notification_active").getTitle().toString());
        assertFalse(pref(activity, "notification_ringtone").isSelectable());
        assertFalse(pref(activity, "notification_vibrate").isSelectable());

        // A second click turns the group back on, which shows that the toggle works in both
        // directions.
        click(activity, "alarm_active");
        assertEquals(app.getString(R.string.active), pref(activity, "alarm_active").getTitle().toString());
        assertTrue(pref(activity, "alarm_type").isSelectable());
    }

    /**
     * With premium bought before the screen opens, the stored true survives and the switch stays
     * enabled. This is the counterpart of the unpaid case in the first test.
     */
    @Test
    public void premiumMayTurnOnGoogleCalendar() {
        PlantaoFacilApplication app = TestSupport.app();
        TestSupport.buyPremium();
        Prefs.setBoolean(app, "google_calendar_active", true);
        SettingsActivity activity = open();
        assertTrue(pref(activity, "google_calendar_active").isEnabled());
        assertTrue(Prefs.getBoolean(app, "google_calendar_active"));
    }

    @Test
    public void colourPickedThroughThePickerIsStoredAndRestoreResetsAll() {
        PlantaoFacilApplication app = TestSupport.app();
        SettingsActivity activity = open();

        click(activity, "background_color");
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first swatch whose colour differs from white, so a stored value can be told
        // apart from the white default passed to getColor below.
        View swatch = findTagged(picker.findViewById(android.R.id.content), Color.WHITE);
        swatch.performClick();
        // The choice is stored only when the positive button is pressed, not on the swatch click,
        // so both clicks are needed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int chosen = (Integer) swatch.getTag();
        assertEquals(chosen, Prefs.getColor(app, "background_color", Color.WHITE));
        // Also checks that the row's own swatch view was repainted with the chosen colour.
        assertEquals(chosen, swatchColor(activity, "background_color"));

        // Non-default values in three other keys show that restore resets every colour, not just
        // the one picked above.
        Prefs.putInt(app, "font_color_current", Color.RED);
        Prefs.putInt(app, "font_color_off", Color.RED);
        Prefs.putInt(app, "icon_note_color", Color.RED);
        // Restore asks for confirmation in a framework AlertDialog, and the defaults are written
        // only after its positive button is pressed.
        click(activity, "restore_colors");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing 0 as the fallback makes a missing key fail these checks instead of matching the
        // expected default.
        assertEquals(Color.WHITE, Prefs.getColor(app, "background_color", 0));
        assertEquals(Color.BLACK, Prefs.getColor(app, "font_color_current", 0));
        assertEquals(app.getColor(R.color.cor_font_target_default), Prefs.getColor(app, "font_color_off", 0));
        assertEquals(Color.parseColor("#FEEF00"), Prefs.getColor(app, "icon_note_color", 0));
        assertEquals(Color.WHITE, swatchColor(activity, "background_color"));
    }

    /**
     * Depth-first search, in child order, for the first view tagged with an Integer other than
     * notColor. A view whose tag equals notColor, is not an Integer, or is absent is skipped, but
     * its children are still searched. Returns null when nothing matches, which the caller would
     * hit as a NullPointerException on click.
     */
    private static View findTagged(View view, int notColor) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() != notColor) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), notColor);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the colour back from the row's swatch view. The cast assumes its background is a
     * ColorDrawable; any other drawable throws ClassCastException.
     */
    private static int swatchColor(SettingsActivity activity, String key) {
        return ((ColorDrawable) row(activity, key).findViewById(R.id.color_dialog_pref_color).getBackground()).getColor();
    }

    /**
     * The alarm group is switched on first because otherwise the lead-time row isn't selectable
     * and no picker opens (see the first test).
     */
    @Test
    public void leadTimeIsStoredFromTheTimePicker() {
        PlantaoFacilApplication app = TestSupport.app();
        Prefs.setBoolean(app, "alarm_active", true);
        SettingsActivity activity = open();

        click(activity, "alarm_time_before");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the TimePicker itself. Setting hour 2 and minute 30 before pressing
        // the positive button stands for the user's choice.
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(2);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The lead time is stored as a long and read back through a Calendar in the default time
        // zone, so only hour and minute are compared: 2 and 30, shown as "02:30".
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(Prefs.getLong(app, "alarm_time_before"));
        assertEquals(2, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        assertEquals("02:30", pref(activity, "alarm_time_before").getSummary().toString());
    }

    /**
     * Both groups are switched on so both tone rows accept clicks.
     */
    @Test
    public void ringtonePickersStoreTheirResult() {
        PlantaoFacilApplication app = TestSupport.app();
        Prefs.setBoolean(app, "alarm_active", true);
        Prefs.setBoolean(app, "notification_active", true);
        SettingsActivity activity = open();
        Uri tone = Uri.parse("content://media/internal/audio/media/7");

        click(activity, "alarm_tom");
        // The row starts the platform ringtone picker for a result. The test answers it directly
        // with receiveResult, as if a tone had been picked, and expects the URI's string stored
        // under alarm_tom.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tone.toString(), Prefs.getString(app, "alarm_tom"));

        // Storing a tone first checks that the picker opens with it as the existing selection.
        Prefs.setString(app, "notification_ringtone", tone.toString());
        click(activity, "notification_ringtone");
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(tone, request.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // the picker's "Silent" answers no URI
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // A result without a picked URI is stored as an empty string and summarized as the silent
        // label.
        assertEquals("", Prefs.getString(app, "notification_ringtone"));
        assertEquals(app.getString(R.string.pref_ringtone_silent), pref(activity, "notification_ringtone").getSummary().toString());
    }
}
