/*
 * ViewModel for the purchase screen that passes purchase actions and billing queries on to a
 * BillingManager. It is built through its nested factory so the manager can be supplied. SkuItem
 * bundles a product id with three LiveData queries and an icon resource taken from a static map
 * that holds two product ids.
 */
package br.kms.plantaofacil;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;
import java.util.Map;

public class PurchaseViewModel extends ViewModel {

    public static class SkuItem {
        public final String sku;
        public final LiveData<?> priceLive;
        public final LiveData<?> titleLive;
        public final LiveData<String> descriptionLive;
        public final int iconResId;

        SkuItem(String sku, BillingManager repository) {
            this.sku = sku;
            this.priceLive = repository.queryHistory(sku);
            this.titleLive = repository.queryPrice(sku);
            this.descriptionLive = repository.queryPurchases(sku);
            // Unboxing the map result throws NullPointerException for any id other than the two in
            // skuIcons.
            this.iconResId = getSkuIcons().get(sku);
        }
    }

    public static class PurchaseViewModelFactory implements ViewModelProvider.Factory {
        private final BillingManager repository;

        public PurchaseViewModelFactory(BillingManager repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Accepts requests for PurchaseViewModel or one of its supertypes; any other class
            // throws.
            if (modelClass.isAssignableFrom(PurchaseViewModel.class)) {
                //noinspection unchecked
                return (T) new PurchaseViewModel(repository);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

    }

    private final BillingManager billingRepository;
    private static final Map<String, Integer> skuIcons;

    static {
        // Filled once when the class loads and shared by every instance.
        skuIcons = new HashMap<>();
        skuIcons.put("diamond", R.drawable.dimond);
        skuIcons.put("gold_monthly", R.drawable.gold);
    }

    static Map<String, Integer> getSkuIcons() {
        return skuIcons;
    }

    public PurchaseViewModel(BillingManager billingRepository) {
        this.billingRepository = billingRepository;
    }

    public void launchPurchase(Activity activity, String sku) {
        Log.e("Trivial", "makePurchaseViewModel  buysku");
        // Only passes the activity and id on to the manager; the purchase flow itself runs there.
        billingRepository.buy(activity, sku);
    }

    public LiveData<?> getSkuDetails(String sku) {
        return billingRepository.getSkuDetails(sku);
    }

    public LiveData<?> getPurchases() {
        return billingRepository.observePurchases();
    }

    public SkuItem createSkuItem(String sku) {
        return new SkuItem(sku, billingRepository);
    }

    public LiveData<?> getSubscriptionState(String subsSku) {
        return billingRepository.queryDetails(subsSku);
    }
}
