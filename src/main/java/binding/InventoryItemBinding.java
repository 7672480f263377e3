package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.ui.ClickBinder;
import app.ui.ImageBinder;
import app.ui.TextBinder;
import br.kms.plantaofacil.PurchaseViewModel;
import br.kms.plantaofacil.R;
import plan.ui.PurchaseDialogFragment;

/**
 * Binding for inventory_item, one plan card of the purchase list. executePendingBindings reads the
 * current LiveData values: title and subtitle from the item (placeholders while empty), the icon,
 * the link line from the fragment's combinePrices (the status text with the sku while empty), and
 * the card is clickable only while the fragment's getSkuDetails holds true. A click buys the
 * item's sku through the handler.
 */
public class InventoryItemBinding extends ViewDataBinding {

    public final TextView linkText;
    private final View card;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ImageView iconImage;
    private final View.OnClickListener clickListener;

    private String sku;
    private PurchaseViewModel.SkuItem skuInfo;
    private PurchaseDialogFragment fragment;
    private PurchaseDialogFragment handler;

    public InventoryItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.card = root;
        this.titleText = root.findViewById(R.id.title);
        this.subtitleText = root.findViewById(R.id.subtitle);
        this.iconImage = root.findViewById(R.id.icon);
        this.linkText = root.findViewById(R.id.status);
        // A purchase starts only when both the handler and the item are set.
        this.clickListener = v -> {
            if (handler != null && skuInfo != null) {
                handler.purchase(skuInfo.sku);
            }
        };
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSkuInfo(PurchaseViewModel.SkuItem skuInfo) {
        this.skuInfo = skuInfo;
    }

    public void setFragment(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void setHandler(PurchaseDialogFragment handler) {
        this.handler = handler;
    }

    @Override
    protected void executeBindings() {
        Object title = skuInfo != null ? skuInfo.titleLive.getValue() : null;
        Object subtitle = skuInfo != null ? skuInfo.descriptionLive.getValue() : null;
        TextBinder.setTextIfChanged(titleText,
                title != null ? title.toString() : titleText.getResources().getString(R.string.sku_title_default));
        TextBinder.setTextIfChanged(subtitleText,
                subtitle != null ? subtitle.toString() : subtitleText.getResources().getString(R.string.sku_description_default));

        ImageBinder.setDrawable(iconImage,
                skuInfo != null ? getRoot().getContext().getDrawable(skuInfo.iconResId) : null);

        LiveData prices = fragment != null ? fragment.combinePrices(sku) : null;
        CharSequence link = prices != null ? (CharSequence) prices.getValue() : null;
        TextBinder.setTextIfChanged(linkText,
                link != null ? link : linkText.getResources().getString(R.string.sku_available_from, sku));

        LiveData status = fragment != null && skuInfo != null ? fragment.getSkuDetails(skuInfo.sku) : null;
        boolean enabled = status != null && Boolean.TRUE.equals(status.getValue());
        card.setEnabled(enabled);
        ClickBinder.setClickListener(card, clickListener, enabled);
    }
}
