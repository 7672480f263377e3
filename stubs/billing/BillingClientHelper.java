package billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing helper (the billing library is not served). It answers "unpaid":
 * the purchase listener gets one empty purchase list when it is set, no product can be bought,
 * none is purchased, and a purchase flow does nothing. The product details queries never get an
 * answer (their LiveData stay empty), as when the store returns no product details.
 */
public class BillingClientHelper implements DefaultLifecycleObserver {

    private static volatile BillingClientHelper instance;

    private final MutableLiveData<List<String>> allMessages = new MutableLiveData<>();
    private final MutableLiveData<List<String>> newPurchases = new MutableLiveData<>();
    private final Map<String, LiveData<Boolean>> canPurchase = new HashMap<>();
    private final Map<String, LiveData<Boolean>> purchased = new HashMap<>();
    private final Map<String, LiveData<String>> priceQueries = new HashMap<>();
    private final Map<String, LiveData<String>> purchaseQueries = new HashMap<>();
    private final Map<String, LiveData<String>> historyQueries = new HashMap<>();
    private PurchasesListener purchaseListener;

    private BillingClientHelper() {
    }

    public static BillingClientHelper getInstance(Application application, String[] inappSkus,
                                                  String[] skus, String[] subsSkus) {
        if (instance == null) {
            synchronized (BillingClientHelper.class) {
                if (instance == null) {
                    instance = new BillingClientHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The first listener set is told once that nothing is purchased.
     */
    public void setPurchaseListener(PurchasesListener listener) {
        boolean first = purchaseListener == null;
        purchaseListener = listener;
        if (first && listener != null) {
            listener.onPurchasesUpdated2(Collections.emptyList());
        }
    }

    /**
     * The listener the purchase updates go to. Nothing in the stand-in reports a purchase; a test
     * may report one through it.
     */
    public PurchasesListener getPurchaseListener() {
        return purchaseListener;
    }

    /**
     * Product ids whose purchase state changed; never emits.
     */
    public LiveData<List<String>> observeAllMessages() {
        return allMessages;
    }

    /**
     * Newly completed purchases; never emits.
     */
    public LiveData<List<String>> observePurchases() {
        return newPurchases;
    }

    public void refreshPurchases() {
    }

    public void launchBillingFlow(Activity activity, String sku) {
    }

    public void launchBillingFlow(Activity activity, String sku, String oldSku) {
    }

    /**
     * Whether the product can be bought: always false.
     */
    public LiveData<Boolean> getSkuDetails(String sku) {
        return get(canPurchase, sku, false);
    }

    /**
     * Whether the product is purchased: always false.
     */
    public LiveData<Boolean> queryDetails(String sku) {
        return get(purchased, sku, false);
    }

    public LiveData<String> queryPrice(String sku) {
        return get(priceQueries, sku, null);
    }

    public LiveData<String> queryPurchases(String sku) {
        return get(purchaseQueries, sku, null);
    }

    public LiveData<String> queryHistory(String sku) {
        return get(historyQueries, sku, null);
    }

    private synchronized <T> LiveData<T> get(Map<String, LiveData<T>> map, String sku, T value) {
        LiveData<T> liveData = map.get(sku);
        if (liveData == null) {
            liveData = value != null ? new MutableLiveData<>(value) : new MutableLiveData<>();
            map.put(sku, liveData);
        }
        return liveData;
    }

    public interface PurchasesListener {
        void onPurchasesUpdated2(List purchases);
    }
}
