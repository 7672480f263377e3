/*
 * Shows the about screen, with the showcase view taken out of the layout and the info text set to
 * the app name plus the installed version name, and clears the options menu so the screen shows no
 * menu items.
 */
package app.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.kms.plantaofacil.R;

public class AboutFragment extends BaseFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_about, container, false);

        // The showcase view is removed from its parent rather than hidden, so it takes no space in
        // the layout.
        View include = rootView.findViewById(R.id.showcase);
        ((ViewGroup) include.getParent()).removeView(include);

        TextView info = rootView.findViewById(R.id.info);

        String appName = getResources().getString(R.string.app_name);

        String versao = "";

        try {
            // If the package lookup fails, the version part is left blank and the text still shows
            // the app name.
            versao = getContext().getPackageManager().getPackageInfo("br.kms.plantaofacil", 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
        }

        info.setText(String.format("%s - %s", appName, versao));

        // Without this, onCreateOptionsMenu is never called and the menu would not be cleared.
        setHasOptionsMenu(true);

        return rootView;
    }

}
