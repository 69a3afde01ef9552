/*
 * Looks up the fragment's category grid, title text and title logo in the inflated layout by id,
 * casts each to its field's type and assigns it to the fragment's package-visible field. bind must
 * run after the layout exists and before those fields are read. unbind sets the same three fields
 * back to null, so the fragment stops referencing the views.
 */
package prinonor.disneyjigsaw_goo.screens.home.categories;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class HomeCategoriesFragment$$ViewBinder<T extends HomeCategoriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.categories_recycler_view, "field 'mCategoryRecyclerView'");
    target.mCategoryRecyclerView = finder.castView(view, R.id.categories_recycler_view, "field 'mCategoryRecyclerView'");
    view = finder.findRequiredView(source, R.id.title_row_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.title_row_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.title_row_item_title_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.title_row_item_title_logo, "field 'logo'");
  }

  @Override public void unbind(T target) {
    target.mCategoryRecyclerView = null;
    target.title = null;
    target.logo = null;
  }
}
