/*
 * Wires the views of the game-over popover layout into the fragment's fields and sends their
 * clicks to its single onClick handler. bind looks up each id in source through the Finder, casts
 * the view to the field's type and stores it. Five clickable ids, the home image and four share
 * buttons, each get a debouncing listener that forwards to target.onClick. unbind clears the seven
 * view fields, and the click listeners stay attached to their views.
 */
package prinonor.disneyjigsaw_goo.screens.engine.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.AutoResizeTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * T is bounded by GameOverPopoverFragment so the binder can assign the fragment's package-private
 * view fields and call its onClick directly.
 */
public class GameOverPopoverFragment$$ViewBinder<T extends GameOverPopoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field in that error, so a layout missing any of these ids fails at bind time rather than
    // later on a null field.
    view = finder.findRequiredView(source, R.id.game_over_time_value, "field 'gameOverTimeValue'");
    target.gameOverTimeValue = (AutoResizeTextView) finder.castView(view, R.id.game_over_time_value, "field 'gameOverTimeValue'");
    view = finder.findRequiredView(source, R.id.game_over_message_text, "field 'gameOverMessage'");
    target.gameOverMessage = (AutoResizeTextView) finder.castView(view, R.id.game_over_message_text, "field 'gameOverMessage'");
    view = finder.findRequiredView(source, R.id.game_over_time_container, "field 'gameOverTimeDetails'");
    target.gameOverTimeDetails = (RelativeLayout) finder.castView(view, R.id.game_over_time_container, "field 'gameOverTimeDetails'");
    view = finder.findRequiredView(source, R.id.game_over_footer_container, "field 'gameOverFooterContainer'");
    target.gameOverFooterContainer = (LinearLayout) finder.castView(view, R.id.game_over_footer_container, "field 'gameOverFooterContainer'");
    // This one view is both a field and a click target, so the listener is attached to the same
    // view right after the cast.
    view = finder.findRequiredView(source, R.id.game_over_choose, "field 'gameOverChoose' and method 'onClick'");
    target.gameOverChoose = (ImageView) finder.castView(view, R.id.game_over_choose, "field 'gameOverChoose'");
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so one burst of taps leads to a single onClick call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.game_over_anim, "field 'gameOverAnim'");
    target.gameOverAnim = (GifImageView) finder.castView(view, R.id.game_over_anim, "field 'gameOverAnim'");
    view = finder.findRequiredView(source, R.id.game_over_time_title, "field 'gameOverTimeTitle'");
    target.gameOverTimeTitle = (AutoResizeTextView) finder.castView(view, R.id.game_over_time_title, "field 'gameOverTimeTitle'");
    // The share buttons are not stored in any field; they only get a listener, and onClick tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.game_over_fb, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.game_over_twitter, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.game_over_email, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.game_over_download, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only fields are cleared here; the ids bound for clicks alone have nothing to null out.
   */
  @Override public void unbind(T target) {
    target.gameOverTimeValue = null;
    target.gameOverMessage = null;
    target.gameOverTimeDetails = null;
    target.gameOverFooterContainer = null;
    target.gameOverChoose = null;
    target.gameOverAnim = null;
    target.gameOverTimeTitle = null;
  }
}
