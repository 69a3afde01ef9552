/*
 * Binds the activity's background ImageView by resource id in bind and clears it in unbind.
 * findRequiredView fails when the view is absent, so the layout must already be set when binding
 * runs.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class PuzzlePackActivity$$ViewBinder<T extends PuzzlePackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
  }

  @Override public void unbind(T target) {
    target.background = null;
  }
}
