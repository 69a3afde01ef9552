/*
 * Looks up one grid cell's four image views by id in the cell layout: background, animation
 * overlay, new-item icon and VIP badge. It casts each to ImageView and stores it in the holder's
 * field. The holder's constructor calls bind before any getter is used, and unbind clears all four
 * references.
 */
package prinonor.disneyjigsaw_goo.screens.home.categories;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class HomeCategoriesFragment$CategoryAdapter$ViewHolder$$ViewBinder<T extends HomeCategoriesFragment.CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_item_background, "field 'background'");
    target.background = finder.castView(view, R.id.category_item_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.category_item_animation_overlay, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.category_item_animation_overlay, "field 'overlay'");
    view = finder.findRequiredView(source, R.id.categories_item_new, "field 'saleIcon'");
    target.saleIcon = finder.castView(view, R.id.categories_item_new, "field 'saleIcon'");
    view = finder.findRequiredView(source, R.id.categories_item_vip_featured, "field 'vipBadge'");
    target.vipBadge = finder.castView(view, R.id.categories_item_vip_featured, "field 'vipBadge'");
  }

  /**
   * Nulling the fields lets the cell's views be collected even while the holder object itself
   * stays reachable.
   */
  @Override public void unbind(T target) {
    target.background = null;
    target.overlay = null;
    target.saleIcon = null;
    target.vipBadge = null;
  }
}
