/*
 * Binds the options popover's views from the inflated layout into the fragment's fields and wires
 * their clicks, in the ButterKnife binder style. The five option buttons go to onClick(View),
 * which switches on the view id. The outer parent layout goes to the no-argument onClick. The
 * colour grid and its frame get no listener. unbind clears every field so the fragment keeps no
 * views once its view is destroyed.
 */
package prinonor.disneyjigsaw_goo.screens.engine.popup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prinonor.disneyjigsaw_goo.R;

public class OptionsPopoverFragment$$ViewBinder<T extends OptionsPopoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from the layout, so every
    // bound id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.game_options_preview, "field 'gameOptionsPreview' and method 'onClick'");
    target.gameOptionsPreview = finder.castView(view, R.id.game_options_preview, "field 'gameOptionsPreview'");
    // ButterKnife's debouncing listener ignores further clicks until a reset posted to the main
    // thread has run, so a rapid double tap does not toggle an option twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.game_options_edges, "field 'gameOptionsEdges' and method 'onClick'");
    target.gameOptionsEdges = finder.castView(view, R.id.game_options_edges, "field 'gameOptionsEdges'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.game_options_tray, "field 'gameOptionsTray' and method 'onClick'");
    target.gameOptionsTray = finder.castView(view, R.id.game_options_tray, "field 'gameOptionsTray'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.game_options_align, "field 'gameOptionsAlign' and method 'onClick'");
    target.gameOptionsAlign = finder.castView(view, R.id.game_options_align, "field 'gameOptionsAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.game_options_colours, "field 'gameOptionsColours' and method 'onClick'");
    target.gameOptionsColours = finder.castView(view, R.id.game_options_colours, "field 'gameOptionsColours'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No listener here; the palette cells added to this grid later carry their own click
    // listeners.
    view = finder.findRequiredView(source, R.id.color_grid, "field 'colorGrid'");
    target.colorGrid = finder.castView(view, R.id.color_grid, "field 'colorGrid'");
    view = finder.findRequiredView(source, R.id.color_grid_parent, "field 'gridParent'");
    target.gridParent = finder.castView(view, R.id.color_grid_parent, "field 'gridParent'");
    view = finder.findRequiredView(source, R.id.game_options_parent, "field 'gameOptionsParent' and method 'onClick'");
    target.gameOptionsParent = finder.castView(view, R.id.game_options_parent, "field 'gameOptionsParent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The parent uses the no-argument overload, so a tap outside the option buttons closes the
        // dialog.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Run through ButterKnife.unbind from onDestroyView; the fields stay null until the next bind.
    target.gameOptionsPreview = null;
    target.gameOptionsEdges = null;
    target.gameOptionsTray = null;
    target.gameOptionsAlign = null;
    target.gameOptionsColours = null;
    target.colorGrid = null;
    target.gridParent = null;
    target.gameOptionsParent = null;
  }
}
