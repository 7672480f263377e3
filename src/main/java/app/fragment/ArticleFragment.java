/*
 * Shows a fixed about page. buildHtml wraps the aboutContent string resource in a static HTML
 * skeleton. onCreateView loads that markup into a WebView built in code and added to the layout's
 * container, and onDestroy detaches and destroys it. The options menu is cleared, so this screen
 * contributes no items of its own.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.kms.plantaofacil.R;

public class ArticleFragment extends BaseFragment {

    private LinearLayout container;
    private WebView webView;

    /**
     * The resource text is inserted as raw markup without escaping, so any HTML tags inside
     * aboutContent render as formatting rather than as literal text.
     */
    private String buildHtml() {
        String html =
                "<html>\n" +
                        "<head>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "<div id=\"primary\" class=\"content-area\">\n" +
                        "<main id=\"main\" class=\"site-main\" role=\"main\">\n" +
                        "<article id=\"post-24\" class=\"post-24 page type-page status-publish hentry without-featured-image\">\n" +
                        "\t\t<div class=\"entry-content\">\n" +
                        getString(R.string.aboutContent) +
                        "<p>&nbsp;</p>\n" +
                        "\n" +
                        "</article>\n" +
                        "</main>\n" +
                        "</div>\n" +
                        "</body>\n" +
                        "</html>";

        return html;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing before calling super removes items that other screens inflated into the shared
        // options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        String html = buildHtml();

        this.container = view.findViewById(R.id.editar);
        // The WebView is built with the activity context rather than taken from the layout, and it
        // gets full-size layout params so it fills the container.
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The markup is passed inline as UTF-8 text/html with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // A transparent background lets the layout's own background show behind the page text.
        webView.setBackgroundColor(Color.TRANSPARENT);
        this.container.addView(webView);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // The null check skips cleanup when onCreateView never created the view. Removing the view
        // before destroy detaches it from the hierarchy, and nulling the field makes a repeated
        // call do nothing.
        if (webView != null) {
            this.container.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
