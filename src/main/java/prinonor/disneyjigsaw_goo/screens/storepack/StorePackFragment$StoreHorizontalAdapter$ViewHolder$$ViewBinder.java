/*
 * Wires the background image and loading spinner of one store grid cell to views in the cell
 * layout, and sets both back to null on unbind. The adapter's ViewHolder constructor reaches this
 * binder through ButterKnife.bind, so both fields are usable once the holder exists.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class StorePackFragment$StoreHorizontalAdapter$ViewHolder$$ViewBinder<T extends StorePackFragment.StoreHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_pack_item_background, "field 'background'");
    target.background = finder.castView(view, R.id.store_pack_item_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.store_item_loading_spinner, "field 'loadingSpinner'");
    target.loadingSpinner = finder.castView(view, R.id.store_item_loading_spinner, "field 'loadingSpinner'");
  }

  @Override
  public void unbind(T target) {
    target.background = null;
    target.loadingSpinner = null;
  }
}
