/*
 * Wires a store grid cell's holder to its background image and its SparkleButton, each looked up
 * by id in the item view and required to exist. Unbinding nulls both fields. The ViewHolder
 * constructor runs this binding before it attaches click listeners, so buyButton is already set
 * when they are added.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

public class StoreFragment$StoreHorizontalAdapter$ViewHolder$$ViewBinder<T extends StoreFragment.StoreHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_item_background, "field 'background'");
    target.background = finder.castView(view, R.id.store_item_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.store_item_buy_button, "field 'buyButton'");
    target.buyButton = finder.castView(view, R.id.store_item_buy_button, "field 'buyButton'");
  }

  @Override
  public void unbind(T target) {
    target.background = null;
    target.buyButton = null;
  }
}
