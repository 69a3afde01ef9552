/*
 * Connects StoreFragment's mStoreRecyclerView to the store_recycler_view view inside the
 * fragment's root view when bound, and nulls it on unbind. A missing id fails binding with the
 * quoted field name.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class StoreFragment$$ViewBinder<T extends StoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_recycler_view, "field 'mStoreRecyclerView'");
    target.mStoreRecyclerView = finder.castView(view, R.id.store_recycler_view, "field 'mStoreRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mStoreRecyclerView = null;
  }
}
