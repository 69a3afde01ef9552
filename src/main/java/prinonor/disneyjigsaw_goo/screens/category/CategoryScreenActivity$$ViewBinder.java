/*
 * Generated view binder: bind looks up the required background_image view in source and assigns it
 * to the activity's background field, and unbind clears that field so the view is no longer held.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class CategoryScreenActivity$$ViewBinder<T extends CategoryScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
  }

  @Override public void unbind(T target) {
    target.background = null;
  }
}
