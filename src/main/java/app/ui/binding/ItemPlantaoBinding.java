/*
 * Binds one purchase row: a card with title, subtitle, icon and a price-or-date line, filled from
 * a PurchaseViewModel.SkuItem and a PurchaseDialogFragment. Setters and LiveData change callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings then takes and clears the
 * bits under the lock, works out which views depend on them and updates only those. Four LiveData
 * sources sit in registration slots 0 to 3 (subtitle, title, purchase status, prices). A click on
 * the card calls purchase with the item's sku.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.ui.ClickBinder;
import app.ui.ImageBinder;
import app.ui.TextBinder;
import app.ui.callback.ClickCallback;
import br.kms.plantaofacil.PurchaseViewModel;
import plan.ui.PurchaseDialogFragment;

public class ItemPlantaoBinding extends ItemPlantaoBindingBase implements ClickCallback.Listener {
    /**
     * Null, so mapBindings gets no extra id-to-index table for locating views.
     */
    private static final SparseIntArray sViewsWithIds = null;
    
    private final CardView mCardView;
    /**
     * Created with source id 1 in the private constructor; routes card clicks to onClick.
     */
    private final View.OnClickListener mCallback1;
    /**
     * Bit layout: 0x1 subtitle, 0x2 title, 0x4 status and 0x8 prices LiveData changed; 0x10 view
     * model, 0x20 date text and 0x40 item set; 0x80 rebind everything; 0x100 to 0x2000 record
     * which branch a pass chose. It starts as all ones until the constructor's invalidateAll sets
     * it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public ItemPlantaoBinding(DataBindingComponent bindingComponent, View root) {
        // Five views are mapped, and the private constructor reads bindings[0] to bindings[4].
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;

        // Snapshot and clear under the lock, so a change arriving during this pass sets fresh bits
        // and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        
        // Dependencies
        final PurchaseDialogFragment obj = viewModel;
        final String _viewModelDateText = this.dateText;
        final PurchaseViewModel.SkuItem item = plantao;

        // Filtering
        boolean shouldFilterTitle = (dirtyFlags & 0xc2L) != 0;
        // Each mask lists what a view depends on. Example: setPlantao sets 0x40, which hits 0xc2,
        // 0xc1, 0xd4 and 0xc0 but not 0xb8, so the title, subtitle, status and icon refresh while
        // the price-or-date line is left alone.
        boolean shouldFilterSubtitle = (dirtyFlags & 0xc1L) != 0;
        boolean shouldFilterStatusLiveData = (dirtyFlags & 0xd4L) != 0;
        // 0xb8 covers the prices LiveData, view model, date text and full rebind, because
        // combinePrices needs both the fragment and the date text.
        boolean shouldFilterDateText = (dirtyFlags & 0xb8L) != 0;
        boolean shouldLoadImage = (dirtyFlags & 0xc0L) != 0;

        CharSequence availablePrices;
        boolean availablePricesMissing;
        if (shouldFilterDateText) {
            LiveData dataLiveDataLiveData;
            if (obj != null) {
                dataLiveDataLiveData = obj.combinePrices(_viewModelDateText);
            } else {
                dataLiveDataLiveData = null;
            }

            // Registers slot 3 so changes to the prices LiveData reach onFieldChange; a null
            // argument drops any earlier registration in that slot.
            updateLiveDataRegistration(3, dataLiveDataLiveData);
            if (dataLiveDataLiveData != null) {
                availablePrices = (CharSequence) dataLiveDataLiveData.getValue();
            } else {
                availablePrices = null;
            }
            // A null price value, including when there is no LiveData at all, switches the line to
            // the date fallback.
            availablePricesMissing = availablePrices == null;
            if (shouldFilterDateText) {
                // 0x200: fall back to the formatted date string
                if (availablePricesMissing) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
        } else {
            availablePricesMissing = false;
            availablePrices = null;
        }

        String title = null;
        boolean titleMissing = false;
        String subtitle = null;
        boolean subtitleMissing = false;
        Drawable itemImage = null;
        boolean isEnabled = false;

        // 0xd7 combines every bit the title, subtitle, icon and status branches read, so this
        // block is skipped when only the date text or the prices changed.
        if ((dirtyFlags & 0xd7L) != 0) {

            if (shouldFilterSubtitle) {
                LiveData subtitleLiveDataLiveData;
                if (item != null) {
                    subtitleLiveDataLiveData = item.subtitleLiveData;
                }
                else {
                    subtitleLiveDataLiveData = null;
                }

                // Slot 0; its changes set bit 0x1 through onChangeSubtitleLiveData.
                updateLiveDataRegistration(0, subtitleLiveDataLiveData);

                if (subtitleLiveDataLiveData != null) {
                    subtitle = (String) subtitleLiveDataLiveData.getValue();
                } else {
                    subtitle = null;
                }
                // A missing subtitle is replaced by a string resource further down; titles are
                // handled the same way.
                subtitleMissing = subtitle == null;
                if (shouldFilterSubtitle) {
                    if (subtitleMissing) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            }

            if (shouldFilterTitle) {
                LiveData titleLiveDataLiveData;
                if (item != null) {
                    titleLiveDataLiveData = item.titleLiveData;
                }
                else {
                    titleLiveDataLiveData = null;
                }

                updateLiveDataRegistration(1, titleLiveDataLiveData);

                if (titleLiveDataLiveData != null) {
                    title = (String) titleLiveDataLiveData.getValue();
                } else {
                    title = null;
                }
                titleMissing = title == null;
                if (shouldFilterTitle) {
                    if (titleMissing) {
                        dirtyFlags |= 0x800L;
                    }
                    else {
                        dirtyFlags |= 0x400L;
                    }
                }
            }

            if (shouldLoadImage) {
                // A resource id of 0, or no item, clears the icon instead of loading a drawable.
                int iconResId = item != null ? item.iconResId : 0;
                itemImage = iconResId != 0 ? getRoot().getContext().getDrawable(iconResId) : null;
            }

            if (shouldFilterStatusLiveData) {
                // Status is looked up by the item's sku; with no item, the sku passed is null.
                String finalButtonText = item != null ? item.sku : null;
                LiveData statusLiveDataLiveData;
                if (obj != null) {
                    statusLiveDataLiveData = obj.getSkuDetails(finalButtonText);
                } else {
                    statusLiveDataLiveData = null;
                }

                updateLiveDataRegistration(2, statusLiveDataLiveData);

                // safeUnbox turns a missing or null status into false, which disables the card.
                isEnabled = ViewDataBinding.safeUnbox(statusLiveDataLiveData != null ? (Boolean) statusLiveDataLiveData.getValue() : null);
            }
        }

        // Built only when the 0x200 fallback bit was set in this pass, as a string resource
        // formatted with the date text.
        CharSequence availableDateStr = (dirtyFlags & 0x200L) != 0
                ? dateStatusText.getResources().getString(2131951782, _viewModelDateText) : null;

        if (shouldFilterTitle) {
            if (titleMissing) {
                title = titleText.getResources().getString(2131951780);
            }
        }

        if (shouldFilterSubtitle) {
            if (subtitleMissing) {
                subtitle = subtitleText.getResources().getString(2131951781);
            }
        }

        // Prices are shown when present; otherwise the formatted date fallback is shown.
        CharSequence finalSubtitle = null;
        if (shouldFilterDateText) {
            if (!availablePricesMissing) {
                finalSubtitle = availablePrices;
            }
            else {
                finalSubtitle = availableDateStr;
            }
        }

        // The same enabled flag goes to both the card and ClickBinder.setClickListener.
        if (shouldFilterStatusLiveData) {
            this.mCardView.setEnabled(isEnabled);

            ClickBinder.setClickListener(mCardView, mCallback1, isEnabled);
        }
        if (shouldFilterTitle) {
            TextBinder.setTextIfChanged(titleText, title);
        }
        if (shouldLoadImage) {
            ImageBinder.setDrawable(iconImage, itemImage);
        }
        if (shouldFilterSubtitle) {
            TextBinder.setTextIfChanged(subtitleText, subtitle);
        }
        if (shouldFilterDateText) {
            TextBinder.setTextIfChanged(dateStatusText, finalSubtitle);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left in mDirtyFlags means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setListViewModel(PurchaseDialogFragment ListViewModel) {
        this.viewModel = ListViewModel;
        synchronized(this) {
            // 0x10 feeds the status and price-or-date masks (0xd4, 0xb8), the two branches that
            // call into the fragment.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModelDateText(String viewModelDateText) {
        this.dateText = viewModelDateText;
        synchronized(this) {
            // 0x20 appears only in 0xb8, so a new date text refreshes just the price-or-date line.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setPlantao(PurchaseViewModel.SkuItem plantao) {
        this.plantao = plantao;
        synchronized(this) {
            // 0x40 marks the title, subtitle, status and icon for refresh.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x80 is in every mask, so any pending bits would add
            // nothing.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    private boolean onChangeSubtitleLiveData(LiveData subtitleLiveData,
                                             int position) {
        // Only index 0 sets the bit and returns true; any other index returns false and marks
        // nothing.
        switch(position) {
            case 0 : {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeTitleLiveData(LiveData titleLiveData,
                                          int position) {
        switch(position) {
            case 0 : {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeStatusLiveData(LiveData statusLiveData,
                                           int position) {
        switch(position) {
            case 0 : {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDataLiveData(LiveData dataLiveData,
                                         int position) {
        switch(position) {
            case 0 : {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object observedObj, int index) {
        // An unknown slot returns false and marks nothing.
        switch (localFieldId) {
            case 0: {
                return onChangeSubtitleLiveData((LiveData) observedObj, index);
            }
            case 1: {
                return onChangeTitleLiveData((LiveData) observedObj, index);
            }
            case 2: {
                return onChangeStatusLiveData((LiveData) observedObj, index);
            }
            case 3: {
                return onChangeDataLiveData((LiveData) observedObj, index);
            }
        }
        return false;
    }

    /**
     * sourceId is not checked, since the only ClickCallback created here uses 1; nothing happens
     * unless both the fragment and the item are set.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // dependencies
        final PurchaseViewModel.SkuItem item = plantao;
        final PurchaseDialogFragment dialog = viewModel;
        if (dialog != null) {
            if (item != null) {
                dialog.purchase(
                        item.sku
                );
            }
        }
    }

    private ItemPlantaoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4, (AppCompatTextView) bindings[4], (AppCompatImageView) bindings[3],
                (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[2]);
        this.mCardView = (CardView) bindings[0];
        // The tags used to locate views during mapping are cleared once the views are held in
        // fields.
        this.mCardView.setTag(null);
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.subtitleText.setTag(null);
        this.dateStatusText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickCallback(this, 1);
        // Sets the full-rebind bit so the first pass fills every view.
        invalidateAll();
    }
}
