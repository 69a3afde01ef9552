/*
 * Binds each grid cell's background image and completion badge ImageViews from the item view and
 * clears both in unbind. Each lookup is required, so the item layout must contain both ids. The
 * holder constructor calls this binding before any bind pass writes to the views.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class PuzzlePackFragment$StoreHorizontalAdapter$ViewHolder$$ViewBinder<T extends PuzzlePackFragment.StoreHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_pack_item_background, "field 'background'");
    target.background = finder.castView(view, R.id.store_pack_item_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.store_pack_item_completed_badge, "field 'completedBadge'");
    target.completedBadge = finder.castView(view, R.id.store_pack_item_completed_badge, "field 'completedBadge'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.completedBadge = null;
  }
}
