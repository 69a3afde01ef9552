/*
 * Connects UpsellFragment to the views of its inflated layout. bind looks up eight views by
 * resource id, casts each one to the type of its matching field and stores it there. It also
 * routes clicks from the three button ids to target.onClick. unbind clears those eight field
 * references again. The fragment calls bind from onCreateView and unbind from onDestroyView, so
 * the fields are only usable between those two points.
 */
package prinonor.disneyjigsaw_goo.screens.upsell;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import prinonor.disneyjigsaw_goo.R;

public class UpsellFragment$$ViewBinder<T extends UpsellFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the fragment passes to ButterKnife.bind. The description string in
   * each findRequiredView call only labels the field or method in the error raised when the id is
   * missing from the layout. castView's return type is inferred from the field being assigned, for
   * example ImageView for upsellPuzzleImage.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upsell_puzzle_image, "field 'upsellPuzzleImage'");
    target.upsellPuzzleImage = finder.castView(view, R.id.upsell_puzzle_image, "field 'upsellPuzzleImage'");
    view = finder.findRequiredView(source, R.id.upsell_puzzle_title_text, "field 'upsellPuzzleTitleText'");
    target.upsellPuzzleTitleText = finder.castView(view, R.id.upsell_puzzle_title_text, "field 'upsellPuzzleTitleText'");
    view = finder.findRequiredView(source, R.id.upsell_puzzle_description_text, "field 'upsellPuzzleDescriptionText'");
    target.upsellPuzzleDescriptionText = finder.castView(view, R.id.upsell_puzzle_description_text, "field 'upsellPuzzleDescriptionText'");
    view = finder.findRequiredView(source, R.id.upsell_container, "field 'upsellContainer'");
    target.upsellContainer = finder.castView(view, R.id.upsell_container, "field 'upsellContainer'");
    view = finder.findRequiredView(source, R.id.upsell_background, "field 'upsellBackground'");
    target.upsellBackground = finder.castView(view, R.id.upsell_background, "field 'upsellBackground'");
    view = finder.findRequiredView(source, R.id.upsell_banner_text, "field 'upsellBannerText'");
    target.upsellBannerText = finder.castView(view, R.id.upsell_banner_text, "field 'upsellBannerText'");
    view = finder.findRequiredView(source, R.id.upsell_title_text, "field 'upsellTitleText'");
    target.upsellTitleText = finder.castView(view, R.id.upsell_title_text, "field 'upsellTitleText'");
    view = finder.findRequiredView(source, R.id.upsell_description_text, "field 'upsellDescriptionText'");
    target.upsellDescriptionText = finder.castView(view, R.id.upsell_description_text, "field 'upsellDescriptionText'");
    // All three buttons share one target.onClick, which tells them apart by view id. The
    // debouncing listener drops rapid repeat taps, so a double tap does not start two purchases.
    view = finder.findRequiredView(source, R.id.upsell_puzzle_buy_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upsell_buy_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upsell_back_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the eight fields are nulled. The click listeners stay on the views, which are discarded
   * along with the fragment's view hierarchy.
   */
  @Override public void unbind(T target) {
    target.upsellPuzzleImage = null;
    target.upsellPuzzleTitleText = null;
    target.upsellPuzzleDescriptionText = null;
    target.upsellContainer = null;
    target.upsellBackground = null;
    target.upsellBannerText = null;
    target.upsellTitleText = null;
    target.upsellDescriptionText = null;
  }
}
