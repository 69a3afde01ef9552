/*
 * Fills the seven view fields of a banner row holder from its inflated layout, and clears them
 * again. bind looks up each view by resource id and casts it to the field's declared type. unbind
 * nulls the same fields so the holder no longer references those views.
 */
package prinonor.disneyjigsaw_goo.screens.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

public class BannerHorizontalAdapter$ViewHolder$$ViewBinder<T extends BannerHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so an id missing from the source makes the finder fail with the
   * quoted field description. The single view variable is reused for each find-then-cast pair.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_background, "field 'background'");
    target.background = finder.castView(view, R.id.banner_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.banner_line1, "field 'textLineOne'");
    target.textLineOne = finder.castView(view, R.id.banner_line1, "field 'textLineOne'");
    view = finder.findRequiredView(source, R.id.banner_line2, "field 'textLineTwo'");
    target.textLineTwo = finder.castView(view, R.id.banner_line2, "field 'textLineTwo'");
    view = finder.findRequiredView(source, R.id.banner_line3, "field 'textLineThree'");
    target.textLineThree = finder.castView(view, R.id.banner_line3, "field 'textLineThree'");
    view = finder.findRequiredView(source, R.id.banner_line3_buy_button, "field 'buyButton'");
    target.buyButton = finder.castView(view, R.id.banner_line3_buy_button, "field 'buyButton'");
    view = finder.findRequiredView(source, R.id.banner_item_sale, "field 'saleView'");
    target.saleView = finder.castView(view, R.id.banner_item_sale, "field 'saleView'");
    view = finder.findRequiredView(source, R.id.banner_item_sale_text, "field 'saleText'");
    target.saleText = finder.castView(view, R.id.banner_item_sale_text, "field 'saleText'");
  }

  /**
   * Nulls exactly the fields that bind assigned, in the same order, so the holder keeps no views
   * reachable after unbinding.
   */
  @Override public void unbind(T target) {
    target.background = null;
    target.textLineOne = null;
    target.textLineTwo = null;
    target.textLineThree = null;
    target.buyButton = null;
    target.saleView = null;
    target.saleText = null;
  }
}
