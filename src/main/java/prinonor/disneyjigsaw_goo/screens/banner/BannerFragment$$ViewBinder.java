/*
 * Fills BannerFragment's recycler view, title text and logo image fields by looking each one up by
 * its layout id in the given source and casting it to the field's type, then clears them again on
 * unbind. The quoted field names are the text ButterKnife puts in its error when a view is missing
 * or has the wrong type.
 */
package prinonor.disneyjigsaw_goo.screens.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.SlowRecyclerView;

public class BannerFragment$$ViewBinder<T extends BannerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_item_recycler_view, "field 'mBannerRecyclerView'");
    target.mBannerRecyclerView = finder.<SlowRecyclerView>castView(view, R.id.banner_item_recycler_view, "field 'mBannerRecyclerView'");
    view = finder.findRequiredView(source, R.id.title_row_item_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.title_row_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.title_row_item_title_logo, "field 'logo'");
    target.logo = finder.<ImageView>castView(view, R.id.title_row_item_title_logo, "field 'logo'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment keeps no view references after its
   * layout is gone.
   */
  @Override public void unbind(T target) {
    target.mBannerRecyclerView = null;
    target.title = null;
    target.logo = null;
  }
}
