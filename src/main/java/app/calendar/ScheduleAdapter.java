/*
 * Binds a list of ScaleEntry objects to grid cells from R.layout.grid_item_scale in a
 * RecyclerView. onCreateViewHolder inflates a cell and wires its marker and cell background to the
 * OnScheduleEventListener set through setEventHandler. A tap on the item view itself goes to the
 * OnItemClickListener instead. bindView fills the icon, the name, a start-to-end time range and
 * the border that marks an active entry. While themeEnabled is true, the wheel tint and the text
 * colours come from colour preferences read through Prefs.
 */
package app.calendar;

import alarm.model.ScaleEntry;

import app.core.AppLog;
import app.core.Prefs;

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
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Holds ScaleEntry objects. getSlot and getItemId cast each element to ScaleEntry, so an
     * element of any other type fails with a ClassCastException when it is read.
     */
    private List items;
    private OnScheduleEventListener eventHandler = null;
    private final Context context;
    private final int itemLayout;
    /**
     * Package-private and true by default. When it is false, neither the wheel tint nor the
     * preference text colours are applied, and a recycled cell keeps whatever text colour it had
     * before.
     */
    boolean themeEnabled = true;
    private OnItemClickListener itemClickListener;

    public ScheduleAdapter(Context context, List slots) {
        this.inflater = LayoutInflater.from(context);
        this.items = slots;
        this.context = context;
        itemLayout = R.layout.grid_item_scale;
    }

    /**
     * Builds a two-layer icon, a filled circle in the given colour with the wheel drawable drawn
     * above it.
     */
    private LayerDrawable createIconDrawable(Integer color) {
        ShapeDrawable primaryCircle = new ShapeDrawable(new OvalShape());
        primaryCircle.getPaint().setColor(color);

        ShapeDrawable badge = new ShapeDrawable(new OvalShape());
        badge.getPaint().setColor(Color.RED);
        badge.setIntrinsicWidth(6);
        badge.setIntrinsicHeight(6);

        // ContextCompat is the fallback when AppCompatResources gives null. If both give null, the
        // second layer is null.
        Drawable wheel = AppCompatResources.getDrawable(context, R.drawable.ic_rodinha);
        if (wheel == null) {
            wheel = ContextCompat.getDrawable(context, R.drawable.ic_rodinha);
        }

        if (wheel != null) {
            // mutate gives this drawable its own state, so the colour filter set below does not
            // change other drawables loaded from the same resource.
            wheel = wheel.mutate();
        }

        if (themeEnabled) {
            int defaultColor = Color.parseColor("#FFFFFF");
            // White is passed as the default colour for the background_color preference.
            int baseColor = Prefs.getColor(this.getContext().getApplicationContext(), "background_color", defaultColor);

            int red = (baseColor & 0x00FF0000) / 0x0000FFFF;
            int green = (baseColor & 0x0000FF00) / 0x000000FF;
            int blue = (baseColor & 0x000000FF);

            // Replaces the wheel's colour with the background colour, keeping its alpha
            float[] matrix = {
                    0, 0, 0, 0, red,
                    0, 0, 0, 0, green,
                    0, 0, 0, 0, blue,
                    0, 0, 0, 1, 0
            };

            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            if (wheel != null) {
                wheel.setColorFilter(colorFilter);
            }
        }

        Drawable[] layers = new Drawable[]{primaryCircle, wheel};
        return new LayerDrawable(layers);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        // The entry id becomes the item id. RecyclerView relies on it only when stable ids are
        // turned on with setHasStableIds(true).
        return ((ScaleEntry) items.get(index)).getId();
    }

    public ScaleEntry getSlot(int index) {
        return (ScaleEntry) items.get(index);
    }

    public void bindView(ScheduleAdapter.ScheduleViewHolder holder, int index) {
        ScaleEntry slot = this.getSlot(index);

        holder.icon.setImageDrawable(this.createIconDrawable(slot.getSlot()));
        // The end hour is the start hour plus the break, wrapped past midnight. A delay of 22 with
        // a break of 4 gives 26, which is shown as 2.
        Integer endHour = slot.getDelay() + slot.getBreak();

        if (endHour >= 24) {
            endHour %= 24;
        }

        holder.title.setText(slot.getName());
        String label = context.getResources().getString(R.string.until);
        // Only the hour and minute are set on the current date. The date itself does not matter
        // because only a time format is applied.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, slot.getDelay());
        start.set(Calendar.MINUTE, slot.getOffset());

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, endHour);
        // The end reuses the start minute, so the break only moves the time by whole hours.
        end.set(Calendar.MINUTE, slot.getOffset());

        // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, so the same entry
        // may read 10:00 PM or 22:00.
        String time = DateFormat
                .getTimeFormat(this.getContext())
                .format(new Date(start.getTimeInMillis()))
                + " " + label + " " +
                DateFormat
                        .getTimeFormat(this.getContext())
                        .format(new Date(end.getTimeInMillis()));

        holder.subtitle.setText(time);

        if (themeEnabled) {
            holder.title.setTextColor(
                    Prefs.getColor(this.getContext(), "font_color_current", Color.parseColor("#000000"))
            );
            holder.subtitle.setTextColor(
                    Prefs.getColor(this.getContext(), "font_color_current", Color.parseColor("#000000"))
            );
        }

        boolean isActive = slot.isActive();
        // This is set on every bind so that a recycled cell does not keep another entry's active
        // border.
        holder.cellBackground.setBackgroundResource(isActive ? R.drawable.calendar_cell_border_selected_square : R.drawable.calendar_cell_border_square);
    }

    @Override
    public ScheduleAdapter.ScheduleViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType
    ) {
        View view = this.inflater.inflate(itemLayout, parent, false);
        // The minimum height is given in pixels, not dp.
        view.setMinimumHeight(100);

        final ScheduleAdapter.ScheduleViewHolder viewHolder = new ScheduleAdapter.ScheduleViewHolder(view);

        // The marker exists only when the layout has imageView2. A tap on it is reported as
        // onMarkerClick.
        if (viewHolder.marker != null) {
            viewHolder.marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventHandler == null) {
                        AppLog.logDebug("Erro.. Precisa setar eventHandler");
                        return;
                    }

                    // A tap during a layout change, when the holder has no position, is ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // getSlot reads the current list, so the entry passed is the one at the
                    // holder's position at tap time, not at bind time.
                    eventHandler.onMarkerClick(getSlot(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                }
            });
        }

        // A tap on the cell background goes to eventHandler. A tap on the item view itself goes to
        // the OnItemClickListener in ScheduleViewHolder.
        viewHolder.cellBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventHandler == null) {
                    AppLog.logDebug("Erro.. Precisa setar eventHandler");
                    return;
                }

                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                eventHandler.onCellClick(getSlot(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
            }
        });

        return viewHolder;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the list reference without notifying RecyclerView. Callers must call a notify
     * method for the new list to be shown.
     */
    public void setItems(List slots) {
        this.items = slots;
    }

    public void setEventHandler(OnScheduleEventListener listener) {
        eventHandler = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindView((ScheduleAdapter.ScheduleViewHolder) holder, position);
    }

    /**
     * Receives taps on a cell's marker and on its background, together with the tapped entry and
     * its adapter position.
     */
    public interface OnScheduleEventListener {
        void onMarkerClick(ScaleEntry slot, int position);
        void onCellClick(ScaleEntry slot, int position);
    }

    /**
     * Caches the cell's views once per holder. marker is null when the layout has no imageView2,
     * and the holder itself handles taps on the whole item view.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView marker;
        ImageView cellBackground;

        ScheduleViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageview_listitem_icon);
            title = view.findViewById(R.id.textview_listitem_title);
            subtitle = view.findViewById(R.id.textview_listitem_subtitle);
            marker = view.findViewById(R.id.imageView2);
            cellBackground = view.findViewById(R.id.cell_background);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignored when no OnItemClickListener is set. The position may be -1 while the adapter
            // is updating.
            if (ScheduleAdapter.this.itemClickListener != null) {
                ScheduleAdapter.this.itemClickListener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }

    /**
     * Called with the tapped item view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
