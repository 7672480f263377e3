/*
 * Opens About, Articles and Extra from MainActivity's drawer, and HelpActivity and SobreActivity
 * on their own, checking titles, content and toolbars. pick selects a drawer item, checks the
 * toolbar title and returns the fragment now in contentFragment. The " - 1.0" suffix is the
 * version text these screens append to their titles.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragment.AboutFragment;
import app.fragment.ArticleFragment;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import fragment.ExtraFragment;

/**
 * About, Articles and Extra from the drawer; Help and Sobre with their toolbars.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static Fragment pick(MainActivity main, int itemId, int titleId) {
        TestSupport.pickDrawerItem(main, itemId);
        // The toolbar title is compared with the string for titleId, so a wrong item or a stale
        // title fails here, before the fragment is checked.
        assertEquals(main.getString(titleId), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    @Test
    public void infoPagesAndHelpScreensOpen() {
        // The application is set up through TestSupport before the activity is built.
        TestSupport.app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Drains pending main-looper work so the activity's first screen is settled before the
        // drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        String version = main.getString(R.string.app_name) + " - 1.0";

        Fragment about = pick(main, R.id.aboutItem, R.string.title_about);
        assertTrue(about instanceof AboutFragment);
        assertEquals(version, ((TextView) about.getView().findViewById(R.id.info)).getText().toString());

        Fragment articles = pick(main, R.id.articlesItem, R.string.title_article);
        assertTrue(articles instanceof ArticleFragment);
        // The article page is a WebView added as the first child of the editar container.
        WebView page = (WebView) ((ViewGroup) articles.getView().findViewById(R.id.editar)).getChildAt(0);
        // The HTML loaded into it must contain the aboutContent string.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(main.getString(R.string.aboutContent)));

        assertTrue(pick(main, R.id.extraItem, R.string.title_extra) instanceof ExtraFragment);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Both screens must show a navigation icon in their toolbars.
        assertNotNull(((Toolbar) help.findViewById(R.id.toolbar)).getNavigationIcon());

        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class).setup().get();
        assertNotNull(((Toolbar) sobre.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(main.getString(R.string.prefactivity_title) + " - 1.0",
                ((TextView) sobre.findViewById(R.id.sobre_titulo)).getText().toString());
    }
}
