/*
 * Hosts the parents area: a tab bar of image buttons that swaps fragments in one container, plus a
 * button that leaves for the referral store. onCreate sets the layout, binds the views, loads the
 * background, shows the updates fragment and wires the tabs. Tab clicks clear the selected state
 * on every ImageView in the tab bar, select the tapped one, and replace the fragment. The zebra
 * button and the back key both ask for confirmation through showAlert before they leave.
 */
package prinonor.disneyjigsaw_goo.screens.parents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mobilenetwork.referralstore.DMNReferralStoreActivity;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.parents.fragments.ParentsCreditsFragment;
import prinonor.disneyjigsaw_goo.screens.parents.fragments.ParentsHowToFragment;
import prinonor.disneyjigsaw_goo.screens.parents.fragments.ParentsSettingsFragment;
import prinonor.disneyjigsaw_goo.screens.parents.fragments.ParentsUpdatesFragment;
import prinonor.disneyjigsaw_goo.services.MusicService;

import java.util.LinkedList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ParentsUpdatesActivity extends BaseSparkleActivity
        implements ParentsHowToFragment.OnParentsHowToFragmentListener {

    /**
     * These are filled by the generated binder during ButterKnife.bind, so they are null before
     * onCreate has run that call.
     */
    @Bind(R.id.parents_updates_button) ImageView parentUpdatesButton;
    @Bind(R.id.parents_howto_button) ImageView parentsHowToButton;
    @Bind(R.id.parents_settings_button) ImageView parentsSettingsButton;
    @Bind(R.id.parents_details_button) ImageView parentsDetailsButton;
    @Bind(R.id.parents_zebra_button) ImageView parentsZebraButton;
    @Bind(R.id.background_image) ImageView background;

    /**
     * Holds every ImageView child of the tab bar. setUnselected walks this list, so it must be
     * filled before any tab click.
     */
    private List<ImageView> buttons;
    public static final String BOOT_STRAP_URL = "https://cdn.example/referralstore/bootstrap/";
    public static final String GCS_URL = "https://api.example/referralstore/v1/config";
    /**
     * Set at the end of onCreate. onBackPressed reads its language map.
     */
    private App mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents);
        // Must follow setContentView, because the binder looks the views up in the layout that
        // call inflated.
        ButterKnife.bind(this);
        Glide.with(this)
                .load(R.drawable.bg_home_wide)
                .fitCenter()
                .placeholder(R.drawable.bg_home_wide_placeholder)
                .dontAnimate()
                .into(background);
        // The updates fragment is shown first, which matches the updates button being marked
        // selected in setupTabs.
        replaceFragment(new ParentsUpdatesFragment());
        setupTabs();
        mApp = (App) getApplication();

    }

    @Override
    protected void onStart() {
        super.onStart();
        App app = (App) getApplication();
        // Runs on every start, including a return from another activity, so the event is logged
        // once per visit.
        app.getAnalyticsInstance().logAnalyticsEvent("ad_event");
    }

    private void setupTabs() {
        buttons = new LinkedList<>();
        getAllImageViews();
        // Each listener keeps the single fragment instance created here, so tapping a tab again
        // hands that same object back to replaceFragment.
        parentUpdatesButton.setOnClickListener(transitionTo(new ParentsUpdatesFragment()));
        parentUpdatesButton.setSelected(true);
        parentsHowToButton.setOnClickListener(transitionTo(new ParentsHowToFragment()));
        parentsSettingsButton.setOnClickListener(transitionTo(new ParentsSettingsFragment()));
        parentsDetailsButton.setOnClickListener(transitionTo(new ParentsCreditsFragment()));
        parentsZebraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parents tab
                App app = (App)getApplication();
                app.playSFX(MusicService.SFX_GENERIC);
                // The title and message come from the app's language map. The callback passed here
                // is what opens the referral store through disney().
                showAlert( app.languageMap.get("screen.email.exittitle"), app.languageMap.get("screen.email.exitdesc"), false, new Callback(){
                    @Override
                    public void performAction() {
                        disney();
                    }
                });
            }
        });
    }

    @Override
    public boolean shouldShowBackBtn() {
        return false;
    }

    void disney() {
        // The referral store activity receives its bootstrap and config URLs, two user ids, and
        // this app's package name as app_id through the intent extras.
        Intent intent = new Intent(this, DMNReferralStoreActivity.class);

        Bundle mBundle = new Bundle();
        mBundle.putString("boot_url", BOOT_STRAP_URL);
        mBundle.putString("gcs_url",GCS_URL);
        mBundle.putString("dmo_user_id","11111"); //dmo User ID By PlaceHolder
        //Placeholder id
        mBundle.putString("disney_id","DISNEY_ID_PLACEHOLDER");
        mBundle.putString("app_id",getPackageName());
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @NonNull
    private View.OnClickListener transitionTo(final Fragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App)getApplication();
                app.playSFX(MusicService.SFX_GENERIC);
                setUnselected();
                v.setSelected(true);
                replaceFragment(fragment);
            }
        };
    }

    private void getAllImageViews() {
        LinearLayout rootLinearLayout = findViewById(R.id.parents_tab_bar);
        int count = rootLinearLayout.getChildCount();
        // The index runs up to and including count. getChildAt returns null for that last index,
        // null is never an ImageView, so only the real ImageView children are added and other view
        // types are skipped.
        for(int i=0;i<=count;i++) {
            View v = rootLinearLayout.getChildAt(i);
            if(v instanceof ImageView)  {
                buttons.add((ImageView)v);
            }
        }
    }

    private void setUnselected() {
        for (ImageView button: buttons) {
            button.setSelected(false);
        }
    }

    private void replaceFragment(Fragment fragment){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Whatever fragment sits in the fragment_parents container is swapped out. commit
        // schedules the change rather than applying it at once.
        transaction.replace(R.id.fragment_parents, fragment);
        transaction.commit();
    }

    @Override
    public void onParentsHowToInteraction(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen on its own. The
        // activity only finishes through the alert's callback, while the title comes from mApp's
        // language map and the message from string resources.
        overridePendingTransition(0, 0);
        String exitMsg = getString(R.string.exit_app_msg);
        showAlert( mApp.languageMap.get("screen.email.exittitle"), exitMsg, false, new Callback(){
            @Override
            public void performAction() {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with Calligraphy lets its font handling apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
