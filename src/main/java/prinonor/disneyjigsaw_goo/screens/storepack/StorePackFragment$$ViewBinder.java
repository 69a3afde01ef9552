/*
 * Connects the four view fields of StorePackFragment to views in an inflated layout and clears
 * them again. bind looks up each required view by its resource id in source and casts it to the
 * field's type; unbind sets every one of those fields back to null so the fragment no longer
 * points at old views.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

public class StorePackFragment$$ViewBinder<T extends StorePackFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only the description ButterKnife uses in its error message when the
    // id is absent from source.
    view = finder.findRequiredView(source, R.id.store_pack_recycler_view, "field 'mStoreRecyclerView'");
    target.mStoreRecyclerView = finder.castView(view, R.id.store_pack_recycler_view, "field 'mStoreRecyclerView'");
    view = finder.findRequiredView(source, R.id.store_pack_title, "field 'title'");
    target.title = finder.castView(view, R.id.store_pack_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.store_pack_detail, "field 'detail'");
    target.detail = finder.castView(view, R.id.store_pack_detail, "field 'detail'");
    view = finder.findRequiredView(source, R.id.store_pack_buy_button, "field 'buyButton'");
    target.buyButton = finder.castView(view, R.id.store_pack_buy_button, "field 'buyButton'");
  }

  @Override
  public void unbind(T target) {
    target.mStoreRecyclerView = null;
    target.title = null;
    target.detail = null;
    target.buyButton = null;
  }
}
