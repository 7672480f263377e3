/*
 * Holds a CalendarView that newInstance builds and fills with alarm and note maps before the
 * fragment is shown. onCreateView returns that same view instance instead of inflating a layout,
 * after detaching it from any earlier parent and painting it with the saved background color.
 * Because the field is set only through newInstance, a fragment built any other way has no view to
 * show.
 */
package app.fragment;

import app.core.AppLog;
import app.core.Prefs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.kms.plantaofacil.CalendarView;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarFragment extends BaseFragment {
    private CalendarView calendarView;

    /**
     * The view is created here with the caller's context and month, so it exists before
     * onCreateView runs. Its width matches the parent and its height wraps its content.
     */
    public static CalendarFragment newInstance(Context context, Calendar monthCalendar, HashMap alarmBySeconds, HashMap notesByDay) {
        CalendarFragment fragment = new CalendarFragment();

        CalendarView cv = new CalendarView(context, monthCalendar);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cv.setLayoutParams(layoutParams);
        cv.updateData(alarmBySeconds, notesByDay);

        fragment.setCalendarView(cv);
        return fragment;
    }

    private void setCalendarView(CalendarView cv) {
        this.calendarView = cv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no view, null is returned and the fragment shows no UI.
        if (calendarView == null) {
            AppLog.logError("Cv is null");
            return calendarView;
        }
        // A View can have only one parent. When the fragment's view is created again, the same
        // CalendarView may still sit in the old container, and adding it elsewhere would throw an
        // IllegalStateException.
        if (calendarView.getParent() != null) {
            AppLog.logError("Cv has parent");
            ((ViewGroup) calendarView.getParent()).removeView(calendarView);
        }

        if (calendarView != null) {
            // The color is read from Prefs under the key "background_color" and falls back to
            // white.
            calendarView.setBackgroundColor(Prefs.getColor(getContext(), "background_color", Color.parseColor("#FFFFFF")));
        }

        return calendarView;
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    /**
     * This forwards to the held view, so it needs newInstance to have set calendarView first.
     */
    public void setEventHandler(CalendarView.EventHandler eventHandler) {
        this.calendarView.setEventHandler(eventHandler);
    }
}
