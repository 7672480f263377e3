package app.calendar;

import app.fragment.PeriodMonthFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import pager.PagerBaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Pager with a fixed 1000 positions whose months count from the first page's position.
 * pages and pageMonths are parallel lists of at most four entries, earliest month
 * first.
 */
public class MonthPagerAdapter extends PagerBaseAdapter {

    private List pages;
    private HashMap settings;
    private List pageMonths;
    private final Calendar baseMonth;
    private PeriodMonthFragment.DayActionListener listener;
    private int currentPosition;
    private int firstPosition;
    private Boolean highlighted = true;

    public MonthPagerAdapter(
            FragmentManager fragmentManager,
            Lifecycle lifecycle,
            int position,
            HashMap settings
    ) {
        super(fragmentManager, lifecycle);
        this.settings = settings;
        currentPosition = position;
        pages = new ArrayList();
        pageMonths = new ArrayList();

        // First day of the current month at midnight; the first page created shows this month.
        baseMonth = Calendar.getInstance();
        baseMonth.set(Calendar.DAY_OF_MONTH, 1);
        baseMonth.set(Calendar.HOUR_OF_DAY, 0);
        baseMonth.set(Calendar.MINUTE, 0);
        baseMonth.set(Calendar.SECOND, 0);
        baseMonth.set(Calendar.MILLISECOND, 0);
    }

    public void setSettings(HashMap settings) {
        this.settings = settings;

        // Existing pages get the new settings before the refresh; pages created later get them in
        // getItem.
        for (Object page : pages) {
            PeriodMonthFragment fragment = (PeriodMonthFragment) page;
            fragment.setEvents(settings);
        }

        this.refreshAll();
    }

    public void setListener(PeriodMonthFragment.DayActionListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void toggleHighlighted() {
        highlighted = !highlighted;

        // Only existing pages are updated here; new pages take the flag through newInstance.
        for (Object page : pages) {
            PeriodMonthFragment fragment = (PeriodMonthFragment) page;
            fragment.setShowDiarias(this.highlighted);
        }
    }

    public void refreshAll() {
        for (Object page : pages) {
            PeriodMonthFragment fragment = (PeriodMonthFragment) page;
            fragment.refresh();
        }
    }

    @Override
    public Fragment getItem(int position) {
        PeriodMonthFragment fragment;
        Calendar month;

        // The first request, at whatever position, shows baseMonth and becomes the reference
        // position.
        if (pages.isEmpty()) {
            currentPosition = position;
            firstPosition = position;
            month = (Calendar) baseMonth.clone();

            fragment = PeriodMonthFragment.newInstance(month, highlighted);
            fragment.setEvents(settings);
            pages.add(fragment);
            pageMonths.add(month);
            fragment.setListener(listener);
            return fragment;
        }

        // Only the last four pages are kept; the page farthest from the new one is dropped
        if (position > currentPosition) {
            // The month counts from baseMonth, so a page made again keeps its own month.
            month = (Calendar) baseMonth.clone();

            if (pages.size() >= 4) {
                pages.remove(0);
                pageMonths.remove(0);
            }

            month.add(Calendar.MONTH, position - firstPosition);
            currentPosition = position;
            fragment = PeriodMonthFragment.newInstance(month, highlighted);
            fragment.setEvents(settings);
            pages.add(fragment);
            pageMonths.add(month);
        } else {
            // Any position not above the current one, including an equal one, counts as moving
            // back, and the new page goes first. The window never grows
            // past four, so index 3 is always its last entry.
            month = (Calendar) baseMonth.clone();

            if (pages.size() >= 4) {
                pageMonths.remove(3);
                pages.remove(3);
            }

            month.add(Calendar.MONTH, position - firstPosition);
            currentPosition = position;
            fragment = PeriodMonthFragment.newInstance(month, highlighted);
            fragment.setEvents(settings);
            pages.add(0, fragment);
            pageMonths.add(0, month);
        }

        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Fixed page count, so the pager can only move this many steps from position 0.
        return 1000;
    }

    public void nextMonth() {
        // Shifts the kept month objects in place and then refreshes the pages. Pages are not
        // recreated.
        baseMonth.add(Calendar.MONTH, 1);

        for (Object month : pageMonths) {
            ((Calendar) month).add(Calendar.MONTH, 1);
        }

        this.refreshAll();
    }

    public void previousMonth() {
        baseMonth.add(Calendar.MONTH, -1);

        for (Object month : pageMonths) {
            ((Calendar) month).add(Calendar.MONTH, -1);
        }

        this.refreshAll();
    }
}
