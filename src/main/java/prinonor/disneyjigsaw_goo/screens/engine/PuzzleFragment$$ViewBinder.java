/*
 * Binds the puzzle screen's views from a layout root by resource id into PuzzleFragment's
 * package-visible fields, and routes clicks on two option buttons to the fragment's single onClick
 * handler. unbind later clears those fields. Each lookup also takes a description string that
 * names the field or method, for reporting a missing view or one of the wrong type.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.DragLinearLayout;

// Generated code from Butter Knife. Do not modify!
public class PuzzleFragment$$ViewBinder<T extends prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The views are found under source and cast to each field's declared type. Both game option
   * buttons share one target method, which tells them apart by view id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.puzzle_view, "field 'mBoardLayout'");
    target.mBoardLayout = finder.castView(view, R.id.puzzle_view, "field 'mBoardLayout'");
    view = finder.findRequiredView(source, R.id.linear_tray, "field 'tray'");
    target.tray = finder.castView(view, R.id.linear_tray, "field 'tray'");
    view = finder.findRequiredView(source, R.id.horizontal_scroll, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.horizontal_scroll, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.puzzle_view_content, "field 'puzzleViewContent'");
    target.puzzleViewContent = finder.castView(view, R.id.puzzle_view_content, "field 'puzzleViewContent'");
    view = finder.findRequiredView(source, R.id.tray_container, "field 'trayContainer'");
    target.trayContainer = finder.castView(view, R.id.tray_container, "field 'trayContainer'");
    view = finder.findRequiredView(source, R.id.puzzle_view_preview, "field 'puzzlePreview'");
    target.puzzlePreview = finder.castView(view, R.id.puzzle_view_preview, "field 'puzzlePreview'");
    view = finder.findRequiredView(source, R.id.game_options_button, "method 'onClick'");
    // The debouncing listener from Butter Knife drops rapid repeat clicks before handing the view
    // to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.game_options_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the six view fields are nulled, so the fragment stops pointing at the torn-down
   * hierarchy. The click listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mBoardLayout = null;
    target.tray = null;
    target.scrollView = null;
    target.puzzleViewContent = null;
    target.trayContainer = null;
    target.puzzlePreview = null;
  }
}
