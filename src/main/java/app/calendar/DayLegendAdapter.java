/*
 * Renders each SelectionState as one calendar day cell from R.layout.calendar_day. getView picks
 * the cell's look from the state's items. No items gives "*" on light grey. A first ScaleEntry
 * with id -1 gives "Off". Otherwise the cell shows the item count over a ring that createSegments
 * builds from each entry's slot colour. After that choice, an expanded state turns the whole cell
 * blue.
 */
package app.calendar;

import alarm.model.ScaleEntry;
import alarm.model.SelectionState;

import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a list of SelectionState objects; getView expects each state's items to be ScaleEntry
 * objects.
 */
public class DayLegendAdapter extends ArrayAdapter<SelectionState> {
    private final LayoutInflater inflater;

    public DayLegendAdapter(
            Context context,
            List<SelectionState> dayStates
    ) {
        super(context, R.layout.calendar_day, dayStates);
        this.inflater = LayoutInflater.from(context);
    }

    // One arc per colour, splitting the circle evenly, with the wheel drawn on top
    private List createSegments(List colors) {
        List drawables = new ArrayList();

        if (colors.isEmpty()) {
            return drawables;
        }

        // The sweep uses integer division. Three colours give 120 degrees each, starting at 315,
        // 195 and 75. With seven colours each arc is 51 degrees.
        int sweep = 360 / colors.size();
        int startAngle = 315;

        for (Integer color : (List<Integer>) colors) {
            ShapeDrawable arcDrawable = new ShapeDrawable(new ArcShape(startAngle, sweep));
            arcDrawable.getPaint().setColor(color);
            drawables.add(arcDrawable);
            // Each next arc ends where the previous one starts, so the arcs follow each other
            // backwards round the circle without overlapping.
            startAngle -= sweep;
        }

        Drawable wheel = ContextCompat.getDrawable(
                this.getContext(),
                R.drawable.ic_rodinha
        );

        drawables.add(wheel);
        return drawables;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.calendar_day, parent, false);
        SelectionState dayState = this.getItem(position);
        TextView dayText = view.findViewById(R.id.day_text);
        if (dayState.getItems().isEmpty()) {
            dayText.setText("*");
            view.setBackgroundColor(Color.LTGRAY);
        } else {
            // Only the first item's id is checked. An id of -1 shows "Off" with no ring, whatever
            // items follow it.
            if (((ScaleEntry) dayState.getItems().get(0)).getId() == -1) {
                dayText.setText("Off");
            } else {
                dayText.setText(String.valueOf(dayState.getItems().size()));
                List colors = new ArrayList();
                for (ScaleEntry entry : (List<ScaleEntry>)dayState.getItems()) {
                    colors.add(entry.getSlot());
                }

                List drawables = this.createSegments(colors);
                dayText.setBackground(
                        new LayerDrawable((Drawable[]) drawables.toArray(new Drawable[drawables.size()]))
                );
            }
        }
        // This check comes last, so the blue background replaces the light grey one of an empty
        // day.
        if (dayState.getExpanded()) {
            view.setBackgroundColor(Color.BLUE);
        }
        return view;
    }
}
