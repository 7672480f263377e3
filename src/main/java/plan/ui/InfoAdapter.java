/*
 * Shows a list of Items in a RecyclerView, where each Item's type picks its row. Type 0 inflates
 * the header layout and shows the text as clickable rich text. Any other type treats the text as a
 * SKU and binds it together with SKU details from the view model. getItemViewType passes the type
 * to onCreateViewHolder, which fills only the matching binding in the ViewHolder, and bind later
 * uses the same type to decide which binding to touch.
 */
package plan.ui;

import binding.InventoryHeaderBinding;
import binding.InventoryItemBinding;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.PurchaseViewModel;
import br.kms.plantaofacil.R;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept as given, so whatever it holds at bind time is what the rows show.
     */
    private final List items;
    private final PurchaseDialogFragment fragment;
    private final PurchaseViewModel viewModel;

    public InfoAdapter(List items, PurchaseViewModel viewModel, PurchaseDialogFragment fragment) {
        this.items = items;
        this.viewModel = viewModel;
        this.fragment = fragment;
    }

    public void bind(ViewHolder vh, int position) {
        vh.bind((InfoAdapter.Item) this.items.get(position), viewModel, fragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        InventoryHeaderBinding binding = null;
        InventoryItemBinding linkBinding = null;
        // Only one of the two bindings is created here; the other stays null in the ViewHolder, so
        // bind must branch on the same type that chose the layout.
        if (viewType == 0) {
            binding = DataBindingUtil.inflate(inflater, R.layout.inventory_header, parent, false);
            itemView = binding.getRoot();
        } else {
            linkBinding = DataBindingUtil.inflate(inflater, R.layout.inventory_item,
                    parent, false);
            itemView = linkBinding.getRoot();
        }
        return new ViewHolder(itemView, viewType, binding, linkBinding);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return InfoAdapter.Item.getType((Item) this.items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        this.bind(vh, position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final InventoryHeaderBinding plainBinding;
        final InventoryItemBinding linkBinding;

        public ViewHolder(View itemView, int viewType, InventoryHeaderBinding binding, InventoryItemBinding linkBinding) {
            super(itemView);
            this.plainBinding = binding;
            this.linkBinding = linkBinding;
        }

        void bind(Item item, PurchaseViewModel viewModel, PurchaseDialogFragment fragment) {
            ViewDataBinding binding;
            // This matches the holder's layout because RecyclerView only reuses holders created
            // for the same view type.
            if (Item.getType(item) == 0) {
                this.plainBinding.infoText.setText(item.getText());
                // LinkMovementMethod makes link spans inside the text respond to taps.
                this.plainBinding.infoText.setMovementMethod(LinkMovementMethod.getInstance());
                this.plainBinding.setFragment(fragment);
                binding = this.plainBinding;
            } else {
                // For link rows the Item text is the SKU string, such as "gold_monthly", which is
                // used both as is and as the key for createSkuItem.
                this.linkBinding.setSku(item.getText().toString());
                this.linkBinding.setSkuInfo(viewModel.createSkuItem(item.getText().toString()));
                this.linkBinding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                this.linkBinding.setFragment(fragment);
                this.linkBinding.setHandler(fragment);
                binding = this.linkBinding;
            }
            // Applies the bound variables now instead of on the next frame, so a reused row does
            // not briefly show the previous item.
            binding.executePendingBindings();
        }
    }

    static class Item {
        private final CharSequence text;
        private final int type;

        public Item(CharSequence message, int type) {
            this.text = message;
            this.type = type;
        }

        static int getType(Item item) {
            return item.type;
        }

        public CharSequence getText() {
            return this.text;
        }
    }
}
