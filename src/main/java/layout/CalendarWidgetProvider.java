package layout;

import alarm.model.ScaleSelection;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import br.kms.plantaofacil.R;
import br.kms.plantaofacil.db.AppDatabase;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Home-screen widget showing today's date and the names of today's shifts. It is redrawn on the
 * system's update and on the app's own br.kms.plantaofacil.UPDATE_WIDGET, sent after each change.
 */
public class CalendarWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class ignores actions it doesn't know, so the app's own one is routed here.
        if ("br.kms.plantaofacil.UPDATE_WIDGET".equals(intent.getAction())) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (ids != null && ids.length > 0) {
                onUpdate(context, AppWidgetManager.getInstance(context), ids);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Room refuses queries on the main thread.
        new Thread(() -> {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DATE, 1);

            List<ScaleSelection> shifts = AppDatabase.getInstance(context).getEscalaDao()
                    .getEscalasBetween(start.getTime(), end.getTime());
            StringBuilder names = new StringBuilder();
            for (ScaleSelection shift : shifts) {
                if (names.length() > 0) {
                    names.append("\n");
                }
                names.append(shift.scale.getName());
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
            views.setTextViewText(R.id.widget_date, DateFormat.getDateInstance(DateFormat.FULL).format(start.getTime()));
            views.setTextViewText(R.id.widget_shifts, names);
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }).start();
    }
}
