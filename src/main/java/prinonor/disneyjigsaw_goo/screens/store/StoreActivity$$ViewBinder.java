/*
 * Connects StoreActivity's background field to the background_image view when ButterKnife binds
 * the activity, and clears that field on unbind so the view is not held afterwards.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class StoreActivity$$ViewBinder<T extends StoreActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
  }

  @Override
  public void unbind(T target) {
    target.background = null;
  }
}
