/*
 * Connects HomeScreenActivity's two view fields to its layout. bind finds each view by id, failing
 * with the quoted field name if it is missing, then casts and assigns it. unbind sets both fields
 * back to null so the activity no longer holds the views.
 */
package prinonor.disneyjigsaw_goo.screens.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class HomeScreenActivity$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
    view = finder.findRequiredView(source, R.id.activity_puzzle_scroll_parent, "field 'scrollParent'");
    target.scrollParent = finder.castView(view, R.id.activity_puzzle_scroll_parent, "field 'scrollParent'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.scrollParent = null;
  }
}
