/*
 * Tracks the user's ownership of three products (gold_monthly, gold_yearly, diamond) on top of
 * BillingClientHelper. The ownership flags and the last backup and reward strings are loaded from
 * the default SharedPreferences at construction. saveState rewrites them on every setter and on
 * every purchase update received by PurchaseUpdateListener. observeSources merges a local source
 * and the helper's message stream into the mediator that getResults exposes, and product ids
 * arriving on that stream trigger a purchase refresh. buy passes the currently owned gold plan
 * when switching between monthly and yearly, and most query methods delegate straight to the
 * repository.
 */
package br.kms.plantaofacil;

import billing.BillingClientHelper;

import plan.ui.SingleMediatorLiveEvent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingManager {

    static final String[] INAPP_SKUS = {
    };

    static final String[] SUBS_SKUS = {
    };

    /**
     * The same three product ids are matched as string literals in refreshPurchases, buy and
     * PurchaseUpdateListener.
     */
    static final String[] SKUS = {
            "gold_monthly", "gold_yearly", "diamond"
    };

    final BillingClientHelper repository;

    /**
     * Whatever is set on this source is forwarded unchanged into the mediator by observeSources.
     */
    final SingleMediatorLiveEvent sourceData;

    private Context context;


    /**
     * Initialized at declaration, so it exists before the constructor body calls observeSources.
     */
    final SingleMediatorLiveEvent mediator = new SingleMediatorLiveEvent();

    public BillingManager(Context context, BillingClientHelper repository) {

        this.repository = repository;

        this.context = context;


        sourceData = new SingleMediatorLiveEvent();
        // Must run after repository is assigned, because observeSources reads the helper's message
        // stream.
        observeSources();

        // Needs context set first; flags missing from preferences start as false and strings as
        // null.
        loadState();
    }

    private boolean diamond;
    private boolean goldMonthly;
    private boolean goldYearly;
    private String lastBackup;
    private String lastRewardReport;
    private String lastRewardResume;

    private void loadState() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        lastBackup = sharedPref.getString("last_backup", null);
        lastRewardReport = sharedPref.getString("last_reward_report", null);
        lastRewardResume = sharedPref.getString("last_reward_resume", null);
        goldMonthly = sharedPref.getBoolean("mGoldMonthly", false);
        goldYearly = sharedPref.getBoolean("mGoldYearly", false);
        diamond = sharedPref.getBoolean("mDiamond", false);

    }

    /**
     * Null strings are skipped so an earlier saved value is not erased, while the three flags are
     * always written; apply() commits asynchronously.
     */
    private void saveState() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (lastBackup != null) editor.putString("last_backup", lastBackup);
        if (lastRewardReport != null) editor.putString("last_reward_report", lastRewardReport);
        if (lastRewardResume != null) editor.putString("last_reward_resume", lastRewardResume);

        editor.putBoolean("mGoldMonthly", goldMonthly);
        editor.putBoolean("mGoldYearly", goldYearly);
        editor.putBoolean("mDiamond", diamond);
        editor.apply();
    }


    public void setLastBackup(String val) {
        lastBackup = val;
        saveState();
    }

    public void setLastRewardReport(String val) {
        lastRewardReport = val;
        saveState();
    }

    public void setLastRewardResume(String val) {
        lastRewardResume = val;
        saveState();
    }


    /**
     * Combine the LiveData sources into the mediator.
     */
    void observeSources() {
        // Values from the helper's stream are treated as a List<String> of product ids.
        LiveData skuDetails = repository.observeAllMessages();
        mediator.addSource(sourceData, data -> {
            mediator.setValue(data);
        });
        mediator.addSource(skuDetails, updated -> {
            refreshPurchases((List<String>) updated);
        });
    }

    /**
     * Each matching id triggers one repository refresh and posts the unknown_purchase string
     * resource id to the mediator. For example, ["diamond", "gold_yearly"] refreshes twice and
     * posts twice, while unknown ids are ignored.
     */
    private void refreshPurchases(List<String> purchases) {
        for (String thisProduct : purchases) {
            switch (thisProduct) {
                case "diamond":
                case "gold_yearly":
                case "gold_monthly":
                    Log.e( "Trivial", "vai chamar refresh Purchases da mensagem allmessages");
                    repository.refreshPurchases();
                    mediator.setValue(R.string.unknown_purchase);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Example: buying "gold_monthly" while gold_yearly is owned passes "gold_yearly" as the old
     * product so the helper can run a replacement flow. Buying "diamond", or either gold plan with
     * no other gold plan owned, launches the plain flow.
     */
    public void buy( Activity activity, String productId) {
        Log.e( "Trivial", "PFR buysku sku:" + productId);
        String oldSKU = null;
        switch (productId) {
            case "gold_monthly":
                if (isGoldYearly()) {
                    oldSKU = "gold_yearly";
                }
            break;

            case "gold_yearly":
                if (isGoldMonthly()) {
                    oldSKU = "gold_monthly";
                }
            break;

        }
        Log.e( "Trivial", "PFR oldSKU:" + oldSKU);


        if (oldSKU != null) {
            Log.e("Trivial", "PFR LaunchFirst FIRSSSST Billing Flow");
            repository.launchBillingFlow(activity, productId, oldSKU);
        }
        else
        {
            Log.e("Trivial", "PFR LaunchSecond SECOOOONDDDD Billing Flow");

            repository.launchBillingFlow(activity, productId);
        }
    }

    public LiveData getSkuDetails(String sku) {
        return repository.getSkuDetails(sku);
    }

    public final LifecycleObserver getLifecycleObserver() {
        return repository;
    }

    public final LiveData observePurchases() {
        return repository.observePurchases();
    }

    public String getLastBackup() {
        return lastBackup;
    }

    public String getLastRewardReport() {
        return lastRewardReport;
    }

    public String getLastRewardResume() {
        return lastRewardResume;
    }

    public final LiveData getResults() {
        return mediator;
    }

    public final LiveData queryPrice(String sku) {
        return repository.queryPrice(sku);
    }

    public final LiveData queryPurchases(String sku) {
        return repository.queryPurchases(sku);

    }

    public final LiveData queryHistory(String sku) {
        return repository.queryHistory(sku);
    }


    public PurchaseUpdateListener getPurchaseListener() {
        return purchaseListener;
    }
    /**
     * A single listener instance; getPurchaseListener hands it out so it can be registered with
     * the helper.
     */
    private final PurchaseUpdateListener purchaseListener =
            new PurchaseUpdateListener();

    public boolean isDiamond() {
        return diamond;
    }

    public boolean isGoldMonthly()
    {
        return goldMonthly;
    }

    /**
     * True if any of the three flags is set, so diamond alone also counts as gold.
     */
    public boolean isGoldSubscriber() {

        Log.e( "TrivialDrive","Chamou isGoldSubscriber resposta eh: " + (isGoldMonthly() || isGoldYearly() || isDiamond()));

        return isGoldMonthly() || isGoldYearly() || isDiamond();

    }

    public boolean isGoldYearly() {
        return goldYearly;
    }

    /**
     * Inner, not static, so it writes the outer instance's flags directly.
     */
    class PurchaseUpdateListener implements BillingClientHelper.PurchasesListener {
        @Override
        public void onPurchasesUpdated2( List purchases) {
            Log.e( "TrivialDrive", "repository onPurchasesUpdated() setou os dados");
            // All flags are cleared before scanning, so they reflect exactly the latest purchase
            // list; an empty list revokes all three.
            goldMonthly = false;
            goldYearly = false;
            diamond = false;

            for( Purchase purchase : (List<Purchase>) purchases) {
                for( String sku : purchase.getProducts() ) {
                    switch (sku ) {
                        case "gold_monthly":
                            goldMonthly = true;
                            break;
                        case "gold_yearly":
                            goldYearly = true;
                            break;
                        case "diamond":
                            diamond = true;
                            break;
                    }
                }
            }

            // The rescanned flags are saved so that the next construction's loadState sees them.
            saveState();
            Log.e( "Trivial", "Apos updateListener montly is: " + goldMonthly);

        }
    };


    public LiveData queryDetails(String sku) {
        return repository.queryDetails(sku);
    }


    public final void refreshRepository()
    {
        repository.refreshPurchases();
    }

}
