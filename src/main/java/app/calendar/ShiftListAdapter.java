/*
 * Shows a list of ScaleEntry shifts in a RecyclerView, one row per entry with a coloured dot icon,
 * the entry name and a start-to-end time line. items is the adapter's own list, filled from the
 * entries given to the constructor or to setItems. A row's remove icon reports its entry through
 * OnShiftClickListener. Text colours come from Prefs, and an entry with id -1 is laid out as a
 * centred title without a time. The context comes from the constructor or, if that was null, from
 * the RecyclerView on attach.
 */
package app.calendar;

import app.core.AppLog;
import app.core.Prefs;

import alarm.model.ScaleEntry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShiftListAdapter extends RecyclerView.Adapter {
  private OnShiftClickListener listener = null;
  /**
   * Row layout to inflate. It must contain the view ids that ShiftViewHolder looks up.
   */
  private final int layoutId;
  private final boolean hasStableIds = true;
  private List items = new ArrayList();
  private Context context;
  private final LayoutInflater inflater;

  public ShiftListAdapter(LayoutInflater inflater, Context context, int layoutId, List entries)
  {
    this.items.addAll(entries);
    this.context = context;
    this.layoutId = layoutId;
    this.inflater = inflater;
  }

  /**
   * Stacks the entry's colour dot under the ring overlay, whose colour matrix is built from the
   * background_color preference the same way as for the calendar day arcs.
   */
  private LayerDrawable buildIconDrawable(Integer color) {
    ShapeDrawable colorDot = new ShapeDrawable(new OvalShape());
    colorDot.getPaint().setColor(color);
    ShapeDrawable marker = new ShapeDrawable(new OvalShape());
    marker.getPaint().setColor(Color.RED);
    marker.setIntrinsicWidth(6);
    marker.setIntrinsicHeight(6);

    // The AppCompatResources lookup is tried first. ContextCompat loads the same resource id only
    // when it returns null.
    Drawable overlay = AppCompatResources.getDrawable(this.context, R.drawable.ic_rodinha);
    if(overlay == null) {
      overlay = ContextCompat.getDrawable(this.context, R.drawable.ic_rodinha);
    }
    if (overlay != null) {
        overlay = overlay.mutate();
    }
    // Read through the application context, while the row text colours use the adapter context
    // directly.
    int background = Prefs.getColor(getContext().getApplicationContext(), "background_color", Color.parseColor("#FFFFFF"));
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
    ColorMatrixColorFilter colorMatrixColorFilter =  new ColorMatrixColorFilter(matrix) ;
    if (overlay != null) {
      overlay.setColorFilter(colorMatrixColorFilter);
    }
    return new LayerDrawable(new Drawable[] { colorDot, overlay });
  }

  public Context getContext()
  {
    return this.context;
  }

  public ScaleEntry getItem(int position) {
    return (ScaleEntry)this.items.get(position);
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public long getItemId(int position) {
    // Entry ids serve as item ids.
    return ((ScaleEntry) this.items.get(position)).getId();
  }

  public void bindItem(ShiftViewHolder holder, int position) {
    ScaleEntry entry = getItem(position);
    holder.iconView.setImageDrawable(buildIconDrawable(entry.getSlot()));
    // The end hour is the start hour plus the entry's break value, wrapped past midnight. For
    // example, a start of 19 with 12 gives 31, shown as 7.
    int endHour = entry.getDelay() + entry.getBreak();
    if (endHour >= 24) {
      endHour %= 24;
    }
    holder.titleView.setText(entry.getName());
    String separator = context.getResources().getString(R.string.until);
    Calendar startCalendar = Calendar.getInstance();
    startCalendar.set(Calendar.HOUR_OF_DAY, entry.getDelay());
    // Both times use the entry's offset as minutes and today's date. Only the time part is
    // formatted, in the device's 12- or 24-hour style.
    startCalendar.set(Calendar.MINUTE, entry.getOffset());
    Calendar endCalendar = Calendar.getInstance( );
    endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
    endCalendar.set(Calendar.MINUTE, entry.getOffset());
    String timeText = DateFormat.getTimeFormat(getContext()).format(new Date(startCalendar.getTimeInMillis())) + " " + separator + " " + DateFormat.getTimeFormat(getContext()).format(new Date(endCalendar.getTimeInMillis()));
    holder.timeView.setText(timeText);
    holder.titleView.setTextColor(Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000")));
    holder.timeView.setTextColor(Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000")));
    // An entry with id -1 shows only its title, centred both ways, with the time hidden.
    if (entry.getId() == -1)
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.titleView.getLayoutParams();
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.removeRule(RelativeLayout.RIGHT_OF);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      holder.titleView.setLayoutParams(layoutParams);
      holder.timeView.setVisibility(View.GONE);
    }
    else
    {
      // A recycled cell may still have the id -1 layout.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.titleView.getLayoutParams();
      layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageview_listitem_icon);
      holder.titleView.setLayoutParams(layoutParams);
      holder.timeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public ShiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final ShiftViewHolder holder = new ShiftViewHolder(this.inflater
      .inflate(this.layoutId, parent, false));
    holder.itemView.setMinimumHeight(100);
    // Layouts without a remove_icon view get no click handling.
    if (holder.removeIcon != null) {
      holder.removeIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          if (listener == null)
          {
            AppLog.logDebug("Erro.. Precisa setar eventHandler");
            return;
          }
          // A click during a layout change, when the holder has no position, is ignored.
          int adapterPosition = holder.getAdapterPosition();
          if (adapterPosition != RecyclerView.NO_POSITION) {
            listener.onShiftClick(getItem(adapterPosition));
          }
        }
      });
    }
    // Each time a row is created, focus is cleared from whatever view holds it in the hosting
    // activity, with the context cast to Activity.
    if (this.context != null) {
      View focusedView = ((Activity) this.context).getCurrentFocus();
      if (focusedView != null) {
        focusedView.clearFocus();
      }
    }
    return holder;
  }

  public void setItems(List entries)
  {
    // Reports the whole old range as removed and the new one as inserted, rather than a per-item
    // diff, so every row is rebound.
    int oldSize = this.items.size();
    this.items.clear();
    this.items.addAll(entries);
    notifyItemRangeRemoved(0, oldSize);
    notifyItemRangeInserted(0, entries.size());
  }

  public void setListener(OnShiftClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // A constructor context takes priority. The RecyclerView's context is used only when none was
    // given.
    if (this.context != null) {
      return;
    }
    if (recyclerView.getContext() != null)
      this.context = recyclerView.getContext();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ShiftViewHolder) holder, position);
  }

  /**
   * Receives the entry of the row whose remove icon was clicked.
   */
  public static abstract interface OnShiftClickListener
  {
    public abstract void onShiftClick(ScaleEntry entry);
  }

  /**
   * Holds the row views found by id. A missing id leaves its field null, and only the remove icon
   * is checked for that.
   */
  public static class ShiftViewHolder extends RecyclerView.ViewHolder
  {
    ImageView iconView;
    TextView titleView;
    TextView timeView;
    ImageView removeIcon;

    ShiftViewHolder(View view)
    {
      super(view);
      this.iconView = view.findViewById(R.id.imageview_listitem_icon);
      this.titleView = view.findViewById(R.id.textview_listitem_title);
      this.timeView = view.findViewById(R.id.textview_listitem_subtitle);
      this.removeIcon = view.findViewById(R.id.remove_icon);
    }
  }
}
