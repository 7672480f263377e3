/*
 * Shows a list of ScaleSelection objects in a RecyclerView, one R.layout.listitem_scale row each,
 * using the ScaleEntry in each selection's scale field. bindView builds the coloured icon, the
 * name and a start-to-end time range. For an entry with id -1 it centres the name and hides the
 * time, and other rows get the normal layout back. Taps and long presses go through
 * TimeSlotViewHolder to the OnSlotClickListener set with setClickListener. onCreateViewHolder also
 * clears focus in the hosting Activity.
 */
package app.calendar;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;

import app.core.Prefs;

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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSlotAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Holds ScaleSelection objects. getEntry and getItemId cast each element to ScaleSelection
     * before reading its scale.
     */
    private List items;
    private OnSlotClickListener clickListener;
    private final Context context;
    private final int itemLayout;
    /**
     * Package-private and true by default. When it is false, the wheel keeps its own colours and
     * recycled rows keep their previous text colour.
     */
    boolean themeEnabled = true;

    public TimeSlotAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        itemLayout = R.layout.listitem_scale;
    }

    public TimeSlotAdapter(Context context, List items, boolean loadColors) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        itemLayout = R.layout.listitem_scale;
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

        // Falls back to ContextCompat when AppCompatResources returns null. If both return null,
        // the wheel layer is null.
        Drawable wheel = AppCompatResources.getDrawable(context, R.drawable.ic_rodinha);
        if (wheel == null) {
            wheel = ContextCompat.getDrawable(context, R.drawable.ic_rodinha);
        }

        if (wheel != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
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

    public ScaleSelection getEntry(int index) {
        return (ScaleSelection) items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int index) {
        // Uses the id of the wrapped ScaleEntry. RecyclerView relies on it only when stable ids
        // are turned on.
        return ((ScaleSelection) items.get(index)).scale.getId();
    }

    public void bindView(TimeSlotViewHolder holder, int index) {
        ScaleEntry entry = this.getEntry(index).scale;

        holder.icon.setImageDrawable(this.createIconDrawable(entry.getSlot()));
        // The end hour is the start hour plus the break, wrapped past midnight. A delay of 20 with
        // a break of 12 gives 32, which is shown as 8.
        int endHour = entry.getDelay() + entry.getBreak();

        if (endHour >= 24) {
            endHour %= 24;
        }

        holder.title.setText(entry.getName());
        String divider = context.getResources().getString(R.string.until);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, entry.getDelay());
        start.set(Calendar.MINUTE, entry.getOffset());

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, endHour);
        // The end reuses the start minute, so the break only shifts the time by whole hours.
        end.set(Calendar.MINUTE, entry.getOffset());

        // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting.
        String time = DateFormat
                .getTimeFormat(this.getContext())
                .format(new Date(start.getTimeInMillis()))
                + " " + divider + " " +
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

        // A row whose entry id is -1 shows only its name, centred, with the time hidden.
        if (entry.getId() == -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // RIGHT_OF has to go, or the title would stay anchored beside the icon instead of
            // being centred.
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.title.setLayoutParams(params);
            holder.subtitle.setVisibility(View.GONE);
        } else {
            // A recycled row may still have the id -1 layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.imageview_listitem_icon);
            holder.title.setLayoutParams(params);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TimeSlotAdapter.TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayout, parent, false);

        if (context != null) {
            // The cast throws a ClassCastException if the adapter was built with a Context that is
            // not an Activity.
            View currentFocus = ((Activity) context).getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }

        return new TimeSlotAdapter.TimeSlotViewHolder(view);
    }

    public void setClickListener(OnSlotClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the list reference without notifying RecyclerView. Callers must call a notify
     * method for the change to appear.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindView((TimeSlotViewHolder)holder, position);
    }

    public class TimeSlotViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView marker;

        TimeSlotViewHolder(View container) {
            super(container);
            icon = container.findViewById(R.id.imageview_listitem_icon);
            title = container.findViewById(R.id.textview_listitem_title);
            subtitle = container.findViewById(R.id.textview_listitem_subtitle);
            marker = container.findViewById(R.id.imageView2);
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (TimeSlotAdapter.this.clickListener != null) {
                // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) during a layout update,
                // and the value is passed on unchecked.
                TimeSlotAdapter.this.clickListener.onItemClick(view, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (TimeSlotAdapter.this.clickListener != null) {
                // The listener's result decides whether the long press is consumed. With no
                // listener it is not consumed, and the normal click may follow.
                return TimeSlotAdapter.this.clickListener.onItemLongClick(view, this.getAdapterPosition());
            }
            return false;
        }
    }

    /**
     * Receives taps and long presses on a row with its adapter position. onItemLongClick returns
     * true to consume the long press.
     */
    public interface OnSlotClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }
}
