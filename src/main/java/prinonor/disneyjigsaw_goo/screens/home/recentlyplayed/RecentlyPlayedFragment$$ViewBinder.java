/*
 * Wires RecentlyPlayedFragment's annotated view fields to its inflated layout. bind looks up the
 * recycler view, the title text and the logo image by id and casts each one to its field type, and
 * unbind nulls the same three fields. ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView drive these calls, so the fields hold views only between those two callbacks.
 */
package prinonor.disneyjigsaw_goo.screens.home.recentlyplayed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class RecentlyPlayedFragment$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.home.recentlyplayed.RecentlyPlayedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the id is absent from the
    // layout, so a missing id shows up at bind time.
    view = finder.findRequiredView(source, R.id.recently_played_recycler_view, "field 'mRecentlyPlayedRecyclerView'");
    target.mRecentlyPlayedRecyclerView = finder.castView(view, R.id.recently_played_recycler_view, "field 'mRecentlyPlayedRecyclerView'");
    view = finder.findRequiredView(source, R.id.title_row_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.title_row_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.title_row_item_title_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.title_row_item_title_logo, "field 'logo'");
  }

  @Override public void unbind(T target) {
    target.mRecentlyPlayedRecyclerView = null;
    target.title = null;
    target.logo = null;
  }
}
