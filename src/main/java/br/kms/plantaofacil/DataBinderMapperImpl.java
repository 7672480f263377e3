/*
 * Maps layout resource ids to the generated data-binding classes for five layouts. A static table
 * turns each R.layout id into a small internal constant. getDataBinder looks that constant up,
 * requires the root view's tag to equal "layout/<name>_0", and constructs the matching binding
 * class. collectDependencies adds the base adapters mapper so the framework also consults it.
 */
package br.kms.plantaofacil;

import binding.ActivityAddPlantaoBinding;
import binding.ActivityCadastroLocalBinding;
import binding.FragmentMakePurchaseBinding;
import binding.InventoryHeaderBinding;
import binding.InventoryItemBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYADDPLANTAO = 1;

  private static final int LAYOUT_ACTIVITYCADASTROLOCAL = 2;

  private static final int LAYOUT_FRAGMENTMAKEPURCHASE = 3;

  private static final int LAYOUT_INVENTORYHEADER = 4;

  private static final int LAYOUT_INVENTORYITEM = 5;

  /**
   * SparseIntArray.get returns 0 for a missing key, which is why the internal constants start at 1
   * and 0 means "not handled here".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_plantao, LAYOUT_ACTIVITYADDPLANTAO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cadastro_local, LAYOUT_ACTIVITYCADASTROLOCAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_make_purchase, LAYOUT_FRAGMENTMAKEPURCHASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inventory_header, LAYOUT_INVENTORYHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inventory_item, LAYOUT_INVENTORYITEM);
  }

  @Override
  public List collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout missing from the table returns null so the framework can ask another mapper.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag throws RuntimeException, and a mismatched tag throws
      // IllegalArgumentException naming the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDPLANTAO: {
          if ("layout/activity_add_plantao_0".equals(tag)) {
            return new ActivityAddPlantaoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_plantao is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCADASTROLOCAL: {
          if ("layout/activity_cadastro_local_0".equals(tag)) {
            return new ActivityCadastroLocalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_cadastro_local is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAKEPURCHASE: {
          if ("layout/fragment_make_purchase_0".equals(tag)) {
            return new FragmentMakePurchaseBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_make_purchase is invalid. Received: " + tag);
        }
        case  LAYOUT_INVENTORYHEADER: {
          if ("layout/inventory_header_0".equals(tag)) {
            return new InventoryHeaderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for inventory_header is invalid. Received: " + tag);
        }
        case  LAYOUT_INVENTORYITEM: {
          if ("layout/inventory_item_0".equals(tag)) {
            return new InventoryItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for inventory_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The multi-root variant returns null for a null or empty array; for a known layout it only
    // checks that the first view has a tag, then returns null because none of the five layouts is
    // built from several roots here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
