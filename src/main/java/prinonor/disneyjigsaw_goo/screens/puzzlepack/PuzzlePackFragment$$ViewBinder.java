/*
 * Binds the fragment's RecyclerView and title TextView from its inflated root and sets both back
 * to null in unbind. Each lookup is required, so the layout must contain both ids. The fields are
 * package-visible so this binder can assign them directly.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class PuzzlePackFragment$$ViewBinder<T extends PuzzlePackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_pack_recycler_view, "field 'mStoreRecyclerView'");
    target.mStoreRecyclerView = finder.castView(view, R.id.store_pack_recycler_view, "field 'mStoreRecyclerView'");
    view = finder.findRequiredView(source, R.id.store_pack_title, "field 'title'");
    target.title = finder.castView(view, R.id.store_pack_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.mStoreRecyclerView = null;
    target.title = null;
  }
}
