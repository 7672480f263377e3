/*
 * Full-screen dialog that lists an intro text and two SKU rows through InfoAdapter and closes from
 * its toolbar. onCreateView inflates the layout and fills the items list, then onViewCreated
 * builds the PurchaseViewModel and attaches an adapter over that same list. getSkuDetails,
 * purchase and combinePrices delegate to that view model. combinePrices merges a SKU's title and
 * subscription state into one text, which links to the store's subscription page for the two gold
 * SKUs when they are enabled.
 */
package plan.ui;

import binding.FragmentMakePurchaseBinding;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PurchaseViewModel;
import br.kms.plantaofacil.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialogFragment extends DialogFragment {
    /**
     * Created once per fragment and handed to InfoAdapter by reference; loadItems refills it in
     * place.
     */
    private final List items = new ArrayList();
    private FragmentMakePurchaseBinding binding;
    private PurchaseViewModel viewModel;

    /**
     * Emits only when both the title and the enabled flag have values, so a change from one source
     * alone publishes nothing. For example, title "Gold" with enabled true and sku "gold_monthly"
     * gives a fully linked "Gold", while sku "diamond" or enabled false gives plain text.
     */
    private void publish(MediatorLiveData combiner, LiveData name, LiveData enabled, String sku) {
        String skuName = (String) name.getValue();
        Boolean skuEnabled = (Boolean) enabled.getValue();
        if (skuName != null && skuEnabled != null) {
            CharSequence message;
            if (skuEnabled && (sku.equals("gold_monthly") || sku.equals("gold_yearly"))) {
                SpannableString spannable = new SpannableString(skuName);
                // The link carries the SKU and this app's package name as query values; getContext
                // must be non-null here, so the fragment has to be attached.
                String uri = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, this.getContext().getPackageName());
                spannable.setSpan(new URLSpan(uri), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message = spannable;
            } else {
                message = new SpannableString(skuName);
            }

            combiner.setValue(message);
        }

    }

    /**
     * The passed value is ignored because publish re-reads both sources, so a change from either
     * source produces the same combined result.
     */
    private void onNameChanged(MediatorLiveData combiner, LiveData name, LiveData enabled, String sku, String skuName) {
        this.publish(combiner, name, enabled, sku);
    }

    private void onEnabledChanged(MediatorLiveData combiner, LiveData name, LiveData enabled, String sku, Boolean isEnabled) {
        this.publish(combiner, name, enabled, sku);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_make_purchase, container, false);
        this.binding.setFragment(this);
        // Filling items before onViewCreated creates the adapter means the adapter sees the
        // complete list from its first layout.
        this.loadItems();

        Toolbar toolbar = this.binding.getRoot().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseDialogFragment.this.dismiss();
            }
        });
        toolbar.setTitle(R.string.plans_title);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding points into the destroyed view hierarchy, so it is dropped here and must not
        // be used until onCreateView runs again.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ViewModelProvider scoped to this fragment returns the same PurchaseViewModel across
        // view recreation and calls the factory only when none exists yet.
        PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(((PlantaoFacilApplication) this.getActivity().getApplication()).services.repository);
        // viewModel stays null until this point, so getSkuDetails, purchase and combinePrices
        // must not run earlier.
        this.viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        this.binding.setViewModel(this.viewModel);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        binding.recyclerView.setAdapter(new InfoAdapter(this.items, this.viewModel, this));
    }

    public LiveData getSkuDetails(String sku) {
        return viewModel.getSkuDetails(sku);
    }

    void loadItems() {
        // Cleared first so that rebuilding the view on the same fragment does not append the three
        // entries twice.
        items.clear();
        items.add(new InfoAdapter.Item(this.getText(R.string.plans_intro), 0));
        items.add(new InfoAdapter.Item("gold_monthly", 1));

        items.add(new InfoAdapter.Item("diamond", 1));
    }

    public void purchase(String sku) {
        Log.e("Trivial","makePurchase fragment buysku");
        viewModel.launchPurchase(this.getActivity(), sku);
    }

    /**
     * Builds a new MediatorLiveData on each call, fed by the SKU's title and its subscription
     * state. It re-publishes whenever either source changes, but only while it has an active
     * observer.
     */
    public LiveData combinePrices(String sku) {
        LiveData name = this.viewModel.createSkuItem(sku).titleLive;
        LiveData enabled = viewModel.getSubscriptionState(sku);
        MediatorLiveData combiner = new MediatorLiveData();
        Observer nameObserver = (next) -> this.onNameChanged(combiner, name, enabled, sku, (String) next);
        combiner.addSource(name, nameObserver);
        Log.e("Trivial","next combine");
        Observer enabledObserver = (next) -> this.onEnabledChanged(combiner, name, enabled, sku, (Boolean) next);
        combiner.addSource(enabled, enabledObserver);
        return combiner;
    }
}
