package br.kms.plantaofacil;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Q_2;
import androidx.lifecycle.S_2;
import androidx.lifecycle.t_2;

import java.util.HashMap;
import java.util.Map;

public class PurchaseViewModel extends Q_2 {

    public static class SkuItem {
        public final String sku;
        public final t_2<?> priceLive;
        public final t_2<?> titleLive;
        public final t_2<String> descriptionLive;
        public final int iconResId;

        /**
         * iconResId is unboxed from skuIcons, so an sku other than "diamond" or "gold_monthly"
         * throws NullPointerException.
         */
        SkuItem(String sku, BillingManager repository) {
            this.sku = sku;
            this.priceLive = repository.queryHistory(sku);
            this.titleLive = repository.queryPrice(sku);
            this.descriptionLive = repository.queryPurchases(sku);
            this.iconResId = getSkuIcons().get(sku);
        }
    }

    public static class PurchaseViewModelFactory implements S_2.c_2 {
        private final BillingManager repository;

        public PurchaseViewModelFactory(BillingManager repository) {
            this.repository = repository;
        }

        /**
         * isAssignableFrom is true for PurchaseViewModel or any supertype of it. Any other class
         * throws IllegalArgumentException.
         */
        @Override
        public <T extends Q_2> T a(Class<T> modelClass) {
            if (modelClass.isAssignableFrom(PurchaseViewModel.class)) {
                //noinspection unchecked
                return (T) new PurchaseViewModel(repository);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

    }

    private final BillingManager billingRepository;
    /**
     * Filled once in the static block. getSkuIcons returns the mutable map itself.
     */
    private static final Map<String, Integer> skuIcons;

    static {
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
        billingRepository.buy(activity, sku);
    }

    public t_2<?> getSkuDetails(String sku) {
        return billingRepository.getSkuDetails(sku);
    }

    public t_2<?> getPurchases() {
        return billingRepository.observePurchases();
    }

    public SkuItem createSkuItem(String sku) {
        return new SkuItem(sku, billingRepository);
    }

    public t_2<?> getSubscriptionState(String subsSku) {
        return billingRepository.queryDetails(subsSku);
    }
}
