/*
 * Fills the toolbar fragment's four view fields by resource id and clears them again. bind looks
 * up each view as required, then casts it to the field's type. unbind nulls the same four fields.
 */
package prinonor.disneyjigsaw_goo.screens.toolbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class ToolbarFragment$$ViewBinder<T extends ToolbarFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup and cast is passed a field description, so a missing or wrongly typed view
        // fails with an error that names the field.
        View view = (View) finder.findRequiredView(source, R.id.menu_info, "field 'info'");
        target.info = (RelativeLayout) finder.castView(view, R.id.menu_info, "field 'info'");
        View view1 = (View) finder.findRequiredView(source, R.id.menu_puzzle, "field 'puzzle'");
        target.puzzle = (RelativeLayout) finder.castView(view1, R.id.menu_puzzle, "field 'puzzle'");
        View view2 = (View) finder.findRequiredView(source, R.id.menu_store, "field 'store'");
        target.store = (RelativeLayout) finder.castView(view2, R.id.menu_store, "field 'store'");
        View view3 = (View) finder.findRequiredView(source, R.id.menu_back, "field 'menuBack'");
        target.menuBack = (ImageView) finder.castView(view3, R.id.menu_back, "field 'menuBack'");
    }

    @Override
    public void unbind(T target) {
        // Dropping these references lets the fragment stop holding the views once they are
        // unbound.
        target.info = null;
        target.puzzle = null;
        target.store = null;
        target.menuBack = null;

    }
}
