/*
 * Supplies month pages to a pager from a small sliding cache of CalendarFragment instances, each
 * paired with the Calendar of its month at the same index in calendars. getItem builds the month
 * after the last cached one or before the first, depending on whether the requested position is
 * above lastPosition, so a jump of several positions still moves only one month. Maps and the
 * handler passed to the setters reach new fragments at creation. Fragments already cached see new
 * maps only when updateFragments is called, which nextMonth and previousMonth also do after
 * shifting every cached month.
 */
package app.calendar;

import app.fragment.CalendarFragment;
import pager.PagerBaseAdapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import br.kms.plantaofacil.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CalendarPagerAdapter extends PagerBaseAdapter {
  private final Context context;
  private HashMap shiftsByDay;
  private HashMap notesByDay;
  private List fragments;
  private List calendars;
  /**
   * First day of the current month at midnight. The first page is built from a clone of it.
   */
  private final Calendar monthStart;
  /**
   * Position of the last page built, which decides the direction of the next one.
   */
  private int lastPosition;
  /**
   * Handed to each fragment when it is created, so it must be set before pages are requested for
   * them to receive it.
   */
  private CalendarView.EventHandler listener;

  public CalendarPagerAdapter(Context context, FragmentManager fragmentManager, Lifecycle lifecycle, int position, HashMap shiftsByDay, HashMap notesByDay)
  {
    super(fragmentManager, lifecycle);
    this.context = context;
    this.shiftsByDay = shiftsByDay;
    this.notesByDay = notesByDay;
    this.lastPosition = position;
    this.fragments = new ArrayList();
    this.calendars = new ArrayList();
    this.monthStart = Calendar.getInstance();
    this.monthStart.set(Calendar.DAY_OF_MONTH, 1);
    this.monthStart.set(Calendar.HOUR_OF_DAY, 0);
    this.monthStart.set(Calendar.MINUTE, 0);
    this.monthStart.set(Calendar.SECOND, 0);
    this.monthStart.set(Calendar.MILLISECOND, 0);
  }

  /**
   * Only stores the map. Cached fragments see it after updateFragments(1) or updateFragments(2).
   */
  public void setShiftsByDay(HashMap shiftsByDay)
  {
    this.shiftsByDay = shiftsByDay;
  }

  public void setListener(CalendarView.EventHandler eventHandler) {
    this.listener = eventHandler;
  }

  public void setNotesByDay(HashMap notesByDay) {
    this.notesByDay = notesByDay;
  }

  /**
   * Mode 1 pushes both maps, mode 2 only the shifts and mode 3 only the notes. Any other value
   * makes every cached fragment refresh its calendar.
   */
  public void updateFragments(int mode)
  {
    switch (mode)
    {
      default:
        Iterator iterator = this.fragments.iterator();
        while (iterator.hasNext()) {
               ((CalendarFragment)iterator.next()).getCalendarView().refreshCalendar(); }
        break;
      case 1:
        for (Iterator dataIterator = this.fragments.iterator(); dataIterator.hasNext(); ){
            ((CalendarFragment)dataIterator.next()).getCalendarView().updateData(this.shiftsByDay, this.notesByDay);
        }
        break;
      case 2:
        for (Iterator shiftIterator = this.fragments.iterator(); shiftIterator.hasNext(); ){
            ((CalendarFragment)shiftIterator.next()).getCalendarView().updateEscalaDays(this.shiftsByDay);
        }
        break;
      case 3:
        for (Iterator noteIterator = this.fragments.iterator(); noteIterator.hasNext(); ){
            ((CalendarFragment)noteIterator.next()).getCalendarView().updateNotesDays(this.notesByDay, 3);
        }
        break;
    }
  }

  @Override
  public androidx.fragment.app.Fragment getItem(int position)
  {
    // The first page is the current month, and lastPosition is anchored to whatever position the
    // pager asks for first.
    if (this.fragments.isEmpty())
    {
      this.lastPosition = position;
      Calendar calendar = (Calendar)this.monthStart.clone();
      CalendarFragment fragment = CalendarFragment.newInstance(this.context, calendar, this.shiftsByDay, this.notesByDay);
      fragment.setEventHandler(this.listener);
      this.fragments.add(fragment);
      this.calendars.add(calendar);
      return fragment;
    }
    CalendarFragment fragment;
    // At most four months are kept; the one farthest from the swipe direction is dropped
    if (position > this.lastPosition)
    {
      // A forward move clones the last cached month and adds one. For example, a cache of January
      // to April becomes February to May.
      Calendar calendar = (Calendar)((Calendar)this.calendars.get(this.calendars.size() - 1)).clone();
      if (this.fragments.size() >= 4)
      {
        this.fragments.remove(0);
        this.calendars.remove(0);
      }
      calendar.add(Calendar.MONTH, 1);
      this.lastPosition = position;
      fragment = CalendarFragment.newInstance(this.context, calendar, this.shiftsByDay, this.notesByDay);
      this.fragments.add(fragment);
      this.calendars.add(calendar);
    } else {
      // Any position not above lastPosition, including an equal one, counts as a backward move.
      // The month before the first cached one is inserted at index 0, and index 3 is dropped when
      // four are cached.
      Calendar calendar = (Calendar)((Calendar)this.calendars.get(0)).clone();
      if (this.fragments.size() >= 4) {
        this.calendars.remove(3);
        this.fragments.remove(3);
      }
      calendar.add(Calendar.MONTH, -1);
      this.lastPosition = position;
      fragment = CalendarFragment.newInstance(this.context, calendar, this.shiftsByDay, this.notesByDay);
      this.fragments.add(0, fragment);
      this.calendars.add(0, calendar);
    }
    fragment.setEventHandler(this.listener);
    return fragment;
  }

  @Override
  public int getItemCount()
  {
    // A fixed count, independent of the cache, which holds at most four fragments.
    return 1000;
  }

  public void nextMonth()
  {
    // monthStart and every cached month shift together, so the pages stay one month apart.
    this.monthStart.add(Calendar.MONTH, 1);
    Iterator iterator = this.calendars.iterator();
    while (iterator.hasNext())
      ((Calendar)iterator.next()).add(Calendar.MONTH, 1);
    updateFragments(0);
  }

  public void previousMonth()
  {
    // Mirrors nextMonth one month back, then refreshes every cached fragment.
    this.monthStart.add(Calendar.MONTH, -1);
    Iterator iterator = this.calendars.iterator();
    while (iterator.hasNext())
      ((Calendar)iterator.next()).add(Calendar.MONTH, -1);
    updateFragments(0);
  }
}
