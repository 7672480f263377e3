/*
 * Renders each cell of a month grid from a list of DayDate items. getView formats the item's date
 * with dateFormat and uses that string to look up the day's shift entries and notes in the two
 * maps. It turns the shift colours into stacked arc drawables through buildColorDrawables, adds a
 * note icon when notes exist, and sets the stack as the day text's background. Text colour and
 * weight depend on whether the day is today, another day of today's month, or a day of a different
 * month, with most colours read from Prefs.
 */
package app.calendar;

import app.core.Prefs;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.kms.plantaofacil.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarDayAdapter extends ArrayAdapter {
  /**
   * Keyed by the date formatted with dateFormat, and each value is read as a List of ScaleEntry.
   * When this map is null, no background is drawn for any day.
   */
  private Map shiftsByDate;
  /**
   * Uses the same keys as shiftsByDate. Its values are read as a List and only checked for
   * emptiness.
   */
  private Map notesByDate;
  SimpleDateFormat dateFormat;
  private LayoutInflater inflater;

  public CalendarDayAdapter(Context context, ArrayList days, Map shiftsByDate, Map notesByDate)
  {
    super(context, R.layout.calendar_day, days);
    this.shiftsByDate = shiftsByDate;
    this.notesByDate = notesByDate;
    // Map keys must be written in this same day-month-year pattern, or every lookup in getView
    // misses.
    this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    this.inflater = LayoutInflater.from(context);
  }

  // One arc per shift colour, topped by the ring overlay tinted with the background colour
  private List buildColorDrawables(List colors) {
    ArrayList drawables = new ArrayList();
    if(colors.isEmpty()) {
        return drawables;
    } else {
        // Integer division, so the arcs fill the circle only when the count divides 360. Three
        // colours give 120 degrees each at start angles 315, 195 and 75, while seven give 51 each
        // and leave 3 degrees uncovered.
        int sweep = 360 / colors.size();
        int startAngle = 315;
        Iterator iterator = colors.iterator();
        for (;iterator.hasNext();) {
            int color = (Integer) iterator.next();
            ShapeDrawable arc = new ShapeDrawable(new ArcShape(startAngle, sweep));
            arc.getPaint().setColor(color);
            drawables.add(arc);
            startAngle -= sweep;
        }

        // Added after every arc, so it becomes the top layer of the stack. It is only reached with
        // at least one colour, because an empty list returns without it.
        Drawable overlay = ContextCompat.getDrawable(getContext(), R.drawable.ic_rodinha);
        if (overlay != null) {
           // mutate gives this drawable its own state, so the colour filter set below does not
           // carry over to other users of the same resource.
           overlay = overlay.mutate();
        }
        int background = Prefs.getColor(getContext(), "background_color", Color.parseColor("#FFFFFF"));
        float[] matrix = new float[20];
        matrix[0] = 0.0F;
        matrix[1] = 0.0F;
        matrix[2] = 0.0F;
        matrix[3] = 0.0F;
        matrix[4] = ((0xFF0000 & background) / 65535);
        matrix[5] = 0.0F;
        matrix[6] = 0.0F;
        matrix[7] = 0.0F;
        matrix[8] = 0.0F;
        matrix[9] = ((0xFF00 & background) / 255);
        matrix[10] = 0.0F;
        matrix[11] = 0.0F;
        matrix[12] = 0.0F;
        matrix[13] = 0.0F;
        matrix[14] = (background & 0xFF);
        matrix[15] = 0.0F;
        matrix[16] = 0.0F;
        matrix[17] = 0.0F;
        matrix[18] = 1.0F;
        matrix[19] = 0.0F;
        overlay.setColorFilter(new ColorMatrixColorFilter(matrix));
        drawables.add(overlay);
        return drawables;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    DayDate dayDate = (DayDate) getItem(position);
    List drawables = new ArrayList();
    // A null item yields a bare cell with no day number and no backgrounds.
    if (dayDate == null) {
      return this.inflater.inflate(R.layout.calendar_day, parent, false);
    }
    Calendar dayCalendar = Calendar.getInstance();
    dayCalendar.setTime(dayDate.getDate());
    int day = dayCalendar.get(Calendar.DAY_OF_MONTH);
    int month = dayCalendar.get(Calendar.MONTH);
    int year = dayCalendar.get(Calendar.YEAR);
    Date today = new Date();
    Calendar todayCalendar = Calendar.getInstance();
    todayCalendar.setTime(today);
    int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
    int todayMonth = todayCalendar.get(Calendar.MONTH);
    int todayYear = todayCalendar.get(Calendar.YEAR);
    View dayView;
    // Today's cell gets its own layout and a white background, which the enabled check further
    // down can still replace.
    if ((todayDay == day) && (todayMonth == month) && (todayYear == year)) {
      dayView = this.inflater.inflate(R.layout.calendar_day_today, parent, false);
      dayView.setBackgroundColor(Color.WHITE);
    } else {
      // A new view is inflated on every call, and convertView is not reused.
      dayView = this.inflater.inflate(R.layout.calendar_day, parent, false);
    }
    TextView dayText = dayView.findViewById(R.id.day_text);
    if (this.shiftsByDate != null)
    {
      List shiftList = (List) this.shiftsByDate.get(this.dateFormat.format(dayDate.getDate()));
      // Bold text and arcs appear only for days with at least one shift. The arc colours come from
      // each entry's getSlot value, in list order.
      if ((shiftList != null) && (!shiftList.isEmpty()))
      {
        dayText.setTypeface(null, Typeface.BOLD);
        List colors = new ArrayList();
        Iterator iterator = shiftList.iterator();
        for (;iterator.hasNext();)
        {
          ScaleEntry entry = (ScaleEntry) iterator.next();
          colors.add(entry.getSlot());
        }
        drawables = buildColorDrawables(colors);
      }
      List noteList;
      // Notes are looked up only inside the shiftsByDate block, so when shiftsByDate is null a day
      // shows no note icon either.
      if (this.notesByDate != null) {
        noteList = (List) this.notesByDate.get(this.dateFormat.format(dayDate.getDate()));
      } else {
        noteList = null;
      }
      // Enabled days get the selection colour, whatever their shifts or notes.
      if (dayDate.getEnabled()) {
        dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dia_selecionado));
      }
      if ((noteList != null) && (!noteList.isEmpty()))
      {
        Drawable noteDrawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_anotacao);
        int noteColor = Prefs.getColor(getContext(), "icon_note_color", Color.parseColor("#FEEF00"));
        if (noteDrawable != null) {
          // A tint is applied only when the colour differs from the default. At the default value,
          // any earlier filter is cleared and the drawable shows its own colours.
          if (noteColor != Color.parseColor("#FEEF00")) {
            noteDrawable.setColorFilter(new PorterDuffColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP));
          } else {
            noteDrawable.clearColorFilter();
          }
        }
        // The note icon is the last layer, drawn above the arcs and the ring.
        drawables.add(noteDrawable);
      }
      // This runs even when drawables is empty, and then replaces any layout background with an
      // empty layer stack.
      dayText.setBackground(new LayerDrawable((Drawable[]) drawables.toArray(new Drawable[drawables.size()])));
    }
    int textColor;
    // Compared with today's month and year, not the month on display. Days of today's month use
    // font_color_current, and every other day uses font_color_off.
    if ((month == todayMonth) && (year == todayYear)) {
      if (day == todayDay)
      {
        dayText.setTypeface(null, Typeface.BOLD);
        textColor = ContextCompat.getColor(getContext(), R.color.cor_hoje);
      }
      else
      {
        textColor = Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000"));
      }
    } else {
      textColor = Prefs.getColor(getContext(), "font_color_off", ContextCompat.getColor(getContext(), R.color.gray));
    }
    dayText.setTextColor(textColor);
    dayText.setText(String.valueOf(day));
    return dayView;
  }
}
