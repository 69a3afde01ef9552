/*
 * Connects the VIP dialog's three annotated view fields to their views: bind looks each id up in
 * the source, casts it to the field's type and assigns it. unbind then clears the same three
 * fields.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

public class VipInterstitialFragment$$ViewBinder<T extends VipInterstitialFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, and the quoted field name labels the lookup if the id is absent
   * from the layout. castView converts the found View to the declared field type, for example
   * SparkleButton for mBtn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_interstitial_bkg, "field 'mImg'");
    target.mImg = finder.castView(view, R.id.vip_interstitial_bkg, "field 'mImg'");
    view = finder.findRequiredView(source, R.id.vip_purchase_btn, "field 'mBtn'");
    target.mBtn = finder.castView(view, R.id.vip_purchase_btn, "field 'mBtn'");
    view = finder.findRequiredView(source, R.id.vip_picker_back_button, "field 'mCloseBtn'");
    target.mCloseBtn = finder.castView(view, R.id.vip_picker_back_button, "field 'mCloseBtn'");
  }

  /**
   * Nulls every field that bind set, so the fragment no longer holds its views after they are torn
   * down.
   */
  @Override public void unbind(T target) {
    target.mImg = null;
    target.mBtn = null;
    target.mCloseBtn = null;
  }
}
