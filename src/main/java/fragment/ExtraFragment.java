package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;

import br.kms.plantaofacil.R;

/**
 * The drawer's "extra" page. The activity sets its title (title_extra); the page shows only the
 * fragment_extra layout.
 */
public class ExtraFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extra, container, false);
    }

}
