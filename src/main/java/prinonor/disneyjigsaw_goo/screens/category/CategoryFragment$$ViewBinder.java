/*
 * Looks up CategoryFragment's recycler view and title label in the layout source by resource id
 * and casts each one to its field's type. If a view is missing, findRequiredView reports the named
 * field. unbind sets both fields to null, so the fragment stops holding views from a destroyed
 * layout.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class CategoryFragment$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.category.CategoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_recycler_view, "field 'mCategoryRecyclerView'");
    target.mCategoryRecyclerView = finder.castView(view, R.id.category_recycler_view, "field 'mCategoryRecyclerView'");
    view = finder.findRequiredView(source, R.id.category_title, "field 'title'");
    target.title = finder.castView(view, R.id.category_title, "field 'title'");
  }

  @Override
  public void unbind(T target) {
    target.mCategoryRecyclerView = null;
    target.title = null;
  }
}
