/*
 * Seeds shifts starting today, then places the calendar widget through the AppWidgetManager
 * shadow, which runs the provider's update. It waits for the shift names to read "UTI", then
 * checks the date line against today's full date in the default locale.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;

/**
 * The home-screen widget: placed (the system's APPWIDGET_UPDATE), it shows today's date and the
 * names of today's shifts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void placedWidgetShowsTodayAndItsShifts() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        TestSupport.seed(TestSupport.calendarioFromToday());

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(CalendarWidgetProvider.class, R.layout.widget_calendar);
        View widget = shadowOf(widgets).getViewFor(id);
        TextView shifts = widget.findViewById(R.id.widget_shifts);

        // Polls because the names may fill in after the update returns; the date is compared only
        // once they have.
        TestSupport.until(() -> shifts.getText().toString().equals("UTI"));
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()),
                ((TextView) widget.findViewById(R.id.widget_date)).getText().toString());
    }
}
