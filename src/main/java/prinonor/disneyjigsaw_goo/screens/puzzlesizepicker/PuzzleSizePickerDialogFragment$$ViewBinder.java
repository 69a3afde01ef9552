/*
 * Connects the views of PuzzleSizePickerDialogFragment's inflated layout to its fields and sends
 * clicks on the play and back buttons to its single onClick method. bind looks up each required
 * view by id inside source, casts it to the field's type and assigns it to the target. unbind
 * clears only the five view fields and leaves the click listeners on the views.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlesizepicker;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prinonor.disneyjigsaw_goo.R;

public class PuzzleSizePickerDialogFragment$$ViewBinder<T extends PuzzleSizePickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not in the layout, so the
    // layout must contain every id bound here.
    view = finder.findRequiredView(source, R.id.puzzle_picker_grid, "field 'puzzlePickerGrid'");
    target.puzzlePickerGrid = finder.castView(view, R.id.puzzle_picker_grid, "field 'puzzlePickerGrid'");
    view = finder.findRequiredView(source, R.id.puzzle_picker_image, "field 'puzzlePickerImage'");
    target.puzzlePickerImage = finder.castView(view, R.id.puzzle_picker_image, "field 'puzzlePickerImage'");
    view = finder.findRequiredView(source, R.id.puzzle_picker_option_120, "field 'option120'");
    target.option120 = finder.castView(view, R.id.puzzle_picker_option_120, "field 'option120'");
    view = finder.findRequiredView(source, R.id.puzzle_picker_option_144, "field 'option144'");
    target.option144 = finder.castView(view, R.id.puzzle_picker_option_144, "field 'option144'");
    view = finder.findRequiredView(source, R.id.puzzle_picker_option_208, "field 'option208'");
    target.option208 = finder.castView(view, R.id.puzzle_picker_option_208, "field 'option208'");
    view = finder.findRequiredView(source, R.id.puzzle_picker_play, "method 'onClick'");
    // DebouncingOnClickListener ignores clicks that follow too closely after one it has just
    // handled, so rapid repeated taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.picker_back_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * This runs from ButterKnife.unbind in onDestroyView; nulling the fields lets destroyed views be
   * released while the fragment instance lives on.
   */
  @Override public void unbind(T target) {
    target.puzzlePickerGrid = null;
    target.puzzlePickerImage = null;
    target.option120 = null;
    target.option144 = null;
    target.option208 = null;
  }
}
