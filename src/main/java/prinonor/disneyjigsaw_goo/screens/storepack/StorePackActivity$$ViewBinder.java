/*
 * Assigns StorePackActivity's background image view on bind and clears that field on unbind.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class StorePackActivity$$ViewBinder<T extends StorePackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    // castView returns the view as the field's ImageView type.
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
  }

  @Override public void unbind(T target) {
    target.background = null;
  }
}
