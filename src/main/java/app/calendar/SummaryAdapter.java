/*
 * Lists AlarmSettings in a RecyclerView, one row each from R.layout.listitem_summary. bindView
 * sets the icon colour, the name, a two-decimal total, a highlight for selected rows and a
 * background for paid ones. It also attaches click and long-click handlers that pass the settings
 * and the row's current position to a PeriodMonthFragment.DayActionListener. The list, the
 * listener and the total choice are fixed when the adapter is built.
 */
package app.calendar;

import alarm.model.AlarmSettings;
import app.fragment.PeriodMonthFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;

import java.util.List;

/**
 * Rows of AlarmSettings. The subtitle shows totalDiarias or totalHoras to two decimals, depending on
 * showTotal.
 */
public class SummaryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<AlarmSettings> items;
    private PeriodMonthFragment.DayActionListener listener;
    private boolean showTotal;

    public SummaryAdapter(Context context, List<AlarmSettings> items, boolean showTotal, PeriodMonthFragment.DayActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showTotal = showTotal;
    }

    /**
     * Draws a circle in the given colour with the wheel on top. Unlike the schedule adapters, this
     * method does not tint the wheel.
     */
    private LayerDrawable createIconDrawable(Integer color) {
        ShapeDrawable primaryCircle = new ShapeDrawable(new OvalShape());
        primaryCircle.getPaint().setColor(color);

        ShapeDrawable badge = new ShapeDrawable(new OvalShape());
        badge.getPaint().setColor(Color.RED);
        badge.setIntrinsicWidth(6);
        badge.setIntrinsicHeight(6);

        Drawable wheel = ContextCompat.getDrawable(context, R.drawable.ic_rodinha);
        Drawable[] layers = new Drawable[]{primaryCircle, wheel};
        return new LayerDrawable(layers);
    }

    public void bindView(SummaryViewHolder holder, int position) {
        AlarmSettings settings = items.get(position);
        // Both listeners are replaced on every bind, so a recycled row reports the settings it
        // currently shows.
        holder.getContainer().setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                if (listener == null || settings == null) {
                    // Returning false leaves the long press unconsumed, so the normal click
                    // handling may still run when the finger lifts.
                    return false;
                }

                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout change;
                // the value is passed on unchecked.
                listener.onItemLongClick(settings, holder.getAdapterPosition());
                return true;
            }
        });
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onItemClick(settings, holder.getAdapterPosition());
            }
        });

        // The value of getColor is used directly as the circle's ARGB colour.
        holder.getIcon().setImageDrawable(this.createIconDrawable(settings.getColor()));

        if (showTotal) {
            // String.format uses the default locale, so a total of 3.5 shows as 3.50 or 3,50
            // depending on the device language.
            holder.getSubtitle().setText(
                    String.format("%.2f", settings.getTotalDiarias())
            );
        } else {
            holder.getSubtitle().setText(
                    String.format("%.2f", settings.getTotalHoras())
            );
        }

        if (settings.getSelected()) {
            holder.getRowBackground().setBackgroundColor(
                    ContextCompat.getColor(this.context, R.color.event_color_4)
            );
        } else {
            // Alpha is 0, so unselected rows are transparent. It is set on every bind to clear
            // a recycled highlight.
            holder.getRowBackground().setBackgroundColor(0x00FFFFFF);
        }

        holder.getTitle().setText(settings.getNomeLocal());

        // Set or cleared on every bind so that a recycled row does not keep a paid background.
        if (settings.getPago()) {
            holder.getContainer().setBackground(
                    ContextCompat.getDrawable(this.context, R.drawable.custom_background_r)
            );
        } else {
            holder.getContainer().setBackground(null);
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(this.context)
                .inflate(R.layout.listitem_summary, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindView((SummaryViewHolder) holder, position);
    }

    /**
     * Caches the row's views once per holder. The subtitle is the view with id
     * textview_listitem_numero, and the container receives the clicks and the paid background.
     */
    static class SummaryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;
        private final LinearLayout container;
        private final LinearLayout rowBackground;

        private SummaryViewHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.imageview_listitem_icon);
            title = row.findViewById(R.id.textview_listitem_title);
            subtitle = row.findViewById(R.id.textview_listitem_numero);
            container = row.findViewById(R.id.background_layout);
            rowBackground = row.findViewById(R.id.summary_bg);
        }

        private LinearLayout getRowBackground() {
            return rowBackground;
        }

        private ImageView getIcon() {
            return icon;
        }

        private LinearLayout getContainer() {
            return container;
        }

        private TextView getTitle() {
            return title;
        }

        private TextView getSubtitle() {
            return subtitle;
        }
    }
}
