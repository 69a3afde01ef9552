/*
 * Fills the view fields of a ParentsUpdatesActivity from its inflated layout and clears them
 * again. bind looks up each view by id with ButterKnife's Finder, and unbind drops the same six
 * references.
 */
package prinonor.disneyjigsaw_goo.screens.parents;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.R;

public class ParentsUpdatesActivity$$ViewBinder<T extends ParentsUpdatesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found with findRequiredView, which fails with the quoted field description if
   * the id is absent from the source, and is then cast to the field's type. This must run after
   * the activity's layout is set, because it searches that view tree.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parents_updates_button, "field 'parentUpdatesButton'");
    target.parentUpdatesButton = finder.castView(view, R.id.parents_updates_button, "field 'parentUpdatesButton'");
    view = finder.findRequiredView(source, R.id.parents_howto_button, "field 'parentsHowToButton'");
    target.parentsHowToButton = finder.castView(view, R.id.parents_howto_button, "field 'parentsHowToButton'");
    view = finder.findRequiredView(source, R.id.parents_settings_button, "field 'parentsSettingsButton'");
    target.parentsSettingsButton = finder.castView(view, R.id.parents_settings_button, "field 'parentsSettingsButton'");
    view = finder.findRequiredView(source, R.id.parents_details_button, "field 'parentsDetailsButton'");
    target.parentsDetailsButton = finder.castView(view, R.id.parents_details_button, "field 'parentsDetailsButton'");
    view = finder.findRequiredView(source, R.id.parents_zebra_button, "field 'parentsZebraButton'");
    target.parentsZebraButton = finder.castView(view, R.id.parents_zebra_button, "field 'parentsZebraButton'");
    view = finder.findRequiredView(source, R.id.background_image, "field 'background'");
    target.background = finder.castView(view, R.id.background_image, "field 'background'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.parentUpdatesButton = null;
    target.parentsHowToButton = null;
    target.parentsSettingsButton = null;
    target.parentsDetailsButton = null;
    target.parentsZebraButton = null;
    target.background = null;
  }
}
