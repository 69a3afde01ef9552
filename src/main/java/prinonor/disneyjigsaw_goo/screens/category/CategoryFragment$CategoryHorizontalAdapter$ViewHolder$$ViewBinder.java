/*
 * Fills a grid cell's background image, lock icon and title label from the inflated item view,
 * looking each up by id and casting it to the field's type. When a view is absent, the failure
 * names the field it was meant for. unbind sets all three fields to null, so the holder's getters
 * return null until bind runs again.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class CategoryFragment$CategoryHorizontalAdapter$ViewHolder$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.category.CategoryFragment.CategoryHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_detail_background, "field 'background'");
    target.background = finder.castView(view, R.id.category_detail_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.category_detail_lock, "field 'lock'");
    target.lock = finder.castView(view, R.id.category_detail_lock, "field 'lock'");
    view = finder.findRequiredView(source, R.id.category_detail_title, "field 'title'");
    target.title = finder.castView(view, R.id.category_detail_title, "field 'title'");
  }

  @Override
  public void unbind(T target) {
    target.background = null;
    target.lock = null;
    target.title = null;
  }
}
