/*
 * Binds the single background image of a recently-played grid cell: bind finds it by id inside the
 * cell view passed from the ViewHolder constructor and casts it to ImageView, and unbind clears
 * the field again.
 */
package prinonor.disneyjigsaw_goo.screens.home.recentlyplayed;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class RecentlyPlayedFragment$RecentlyPlayedHorizontalAdapter$ViewHolder$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.home.recentlyplayed.RecentlyPlayedFragment.RecentlyPlayedHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recently_played_item_background, "field 'background'");
    target.background = finder.castView(view, R.id.recently_played_item_background, "field 'background'");
  }

  @Override public void unbind(T target) {
    target.background = null;
  }
}
