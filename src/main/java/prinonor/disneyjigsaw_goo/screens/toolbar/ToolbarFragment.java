/*
 * Shows a toolbar with info, puzzles and store tabs and a back arrow. onCreateView marks the tab
 * stored in App.currentTab as selected. Each tab's click handler updates selection and enabled
 * state, plays a sound, logs the navigation, records the new tab in App and opens the target
 * screen through beginIntent, which finishes the current activity and clears App.showBack. The
 * puzzles icon spins while any product is downloading or unzipping; this is checked once after one
 * second and again on each IAB_DOWNLOAD_UPDATE broadcast. onDestroy cancels the delayed check and
 * unregisters the receiver.
 */
package prinonor.disneyjigsaw_goo.screens.toolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.screens.parents.ParentsUpdatesActivity;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;
import prinonor.disneyjigsaw_goo.services.MusicService;

public class ToolbarFragment extends Fragment {
    /**
     * Package-private so the generated ViewBinder in this package can assign these fields
     * directly; they stay null until ButterKnife.bind runs.
     */
    @Bind(R.id.menu_info)
    RelativeLayout info;
    @Bind(R.id.menu_puzzle)
    RelativeLayout puzzle;
    @Bind(R.id.menu_store)
    RelativeLayout store;
    @Bind(R.id.menu_back)
    ImageView menuBack;

    /**
     * Shared application state read and written here: currentTab, showBack and the DAO session
     * used for the download check.
     */
    private App app;
    private ImageButton infoButton;
    private ImageButton puzzlesButton;
    private ImageButton storeButton;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_bar, container, false);
        // Must come before setInfoAndClick, because info, puzzle and store are null until the
        // binder fills them.
        ButterKnife.bind(this, view);

        app = (App) getActivity().getApplication();

        // Read once; if it matches none of INFO_TAB, STORE_TAB or HOME_TAB, no tab starts
        // selected.
        int currentTab = app.currentTab;

        infoButton = setInfoAndClick(info, "Info", R.drawable.btn_menu_info);

        if (currentTab == App.INFO_TAB) {
            infoButton.setSelected(true);
        }

        // This listener also uses storeButton and puzzlesButton, which are assigned further down;
        // clicks are only delivered on the main thread after this method has returned, so by then
        // they are set.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the current screen is
                // not reopened.
                if (!infoButton.isSelected()) {
                    storeButton.setEnabled(true);
                    puzzlesButton.setEnabled(true);
                    infoButton.setEnabled(false);

                    app.playSFX(MusicService.SFX_GENERIC);

                    BaseSparkleActivity act = (BaseSparkleActivity) getActivity();
                    act.logNavigationAction(act.getClass().getName(), ParentsUpdatesActivity.class.getName(), "parent_button");

                    // The guard above means the button was unselected, so this toggle always ends
                    // in the selected state.
                    infoButton.setSelected(!infoButton.isSelected());
                    puzzlesButton.setSelected(false);
                    storeButton.setSelected(false);
                    app.currentTab = App.INFO_TAB;

                    Intent i = new Intent(getActivity(), ParentsUpdatesActivity.class);
                    beginIntent(i);
                }
            }
        });

        storeButton = setInfoAndClick(store, "Store", R.drawable.btn_menu_store);

        if (currentTab == App.STORE_TAB) {
            storeButton.setSelected(true);
        }

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!storeButton.isSelected()) {
                    storeButton.setEnabled(false);
                    puzzlesButton.setEnabled(true);
                    infoButton.setEnabled(true);

                    app.playSFX(MusicService.SFX_STORE);

                    BaseSparkleActivity act = (BaseSparkleActivity) getActivity();
                    act.logNavigationAction(act.getClass().getName(), StoreActivity.class.getName(), "store_button");

                    storeButton.setSelected(!storeButton.isSelected());
                    infoButton.setSelected(false);
                    puzzlesButton.setSelected(false);
                    app.currentTab = App.STORE_TAB;

                    Intent i = new Intent(getActivity(), StoreActivity.class);
                    beginIntent(i);
                }
            }
        });

        puzzlesButton = setInfoAndClick(puzzle, "Puzzles", R.drawable.btn_menu_puzzle);

        // The puzzles tab maps to HOME_TAB and opens the home screen.
        if (currentTab == App.HOME_TAB) {
            puzzlesButton.setSelected(true);
        }

        puzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!puzzlesButton.isSelected()) {
                    storeButton.setEnabled(true);
                    puzzlesButton.setEnabled(false);
                    infoButton.setEnabled(true);

                    app.playSFX(MusicService.SFX_GENERIC);

                    BaseSparkleActivity act = (BaseSparkleActivity) getActivity();
                    act.logNavigationAction(act.getClass().getName(), HomeScreenActivity.class.getName(), "puzzles_home_button");

                    puzzlesButton.setSelected(!puzzlesButton.isSelected());
                    infoButton.setSelected(false);
                    storeButton.setSelected(false);
                    app.currentTab = App.HOME_TAB;

                    Intent i = new Intent(getActivity(), HomeScreenActivity.class);
                    beginIntent(i);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the arrow's space, so the other toolbar items don't
        // shift when it is hidden.
        menuBack.setVisibility(app.showBack ? View.VISIBLE : View.INVISIBLE);

        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.playSFX(MusicService.SFX_BACKBTN);
                // Defers to the hosting activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        handler = new Handler();
        // Runs 1000 ms after the view is created, so a download already in progress starts the
        // spin without waiting for a broadcast.
        handler.postDelayed(new Runnable() {
            public void run() {
                View img = puzzle.findViewById(R.id.menu_image);

                if(img != null) {
                    boolean isDownloading = Product.isAnyDownloadingUnZipping(app.mDaoSession);

                    // Starts the rotation only when no animation is attached or the attached one
                    // is not initialized, so repeated checks don't restart a running spin.
                    if (isDownloading && ((img.getAnimation() == null || !img.getAnimation().isInitialized()))) {
                        Animation buyingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

                        img.startAnimation(buyingAnim);
                    }
                }
            }
        }, 1000);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // ignoring it lets each view creation unregister first, so the receiver is never
        // registered twice.
        try {
            getContext().unregisterReceiver(mIABDownloadReceiver);
        } catch (IllegalArgumentException e) {
        }

        getContext().registerReceiver(mIABDownloadReceiver, new IntentFilter("IAB_DOWNLOAD_UPDATE"));

        return view;
    }

    // Spins the puzzles icon while any product is downloading or unzipping
    private BroadcastReceiver mIABDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("IAB_EXTRA_DOWNLOAD_ITEM_ID");

            // Only the update action is handled; any spin here also requires at least one product
            // to still be downloading or unzipping.
            if ("IAB_DOWNLOAD_UPDATE".equals(action)) {
                View img = puzzle.findViewById(R.id.menu_image);
                boolean isDownloading = Product.isAnyDownloadingUnZipping(app.mDaoSession);

                if (isDownloading && ((img.getAnimation() == null || !img.getAnimation().isInitialized()))) {
                    Animation buyingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

                    img.startAnimation(buyingAnim);
                }

                String downloadStatus = intent.getStringExtra("IAB_EXTRA_DOWNLOAD_STATUS");

                if ("IAB_ACTION_DOWNLOAD_STARTED".equals(downloadStatus)) {
                }

                if ("IAB_ACTION_ITEM_UNZIPPING".equals(downloadStatus)) {
                }

                // The spin stops only on an unzip-complete status, and only when nothing else is
                // still in progress. Example: with two products downloading, the first one's
                // completion leaves isDownloading true, so the icon keeps spinning.
                if ("IAB_ACTION_ITEM_UNZIPPED_COMPLETE".equals(downloadStatus)) {
                    if(!isDownloading) {
                        img.clearAnimation();
                    }
                }

                if ("IAB_ACTION_DOWNLOAD_FINISHED".equals(downloadStatus)) {
                }

                if ("IAB_ACTION_ITEM_UNZIPPING_CURRENT".equals(downloadStatus)) {
                }
            }
        }
    };


    private void beginIntent(Intent i) {
        // With CLEAR_TOP and SINGLE_TOP, if the target activity is already in the task, the
        // activities above it are removed and the existing instance receives the intent instead of
        // a new one being created.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
        getActivity().finish();

        // Passing 0 for both animations removes the switch transition, so changing tabs looks like
        // an in-place change.
        getActivity().overridePendingTransition(0, 0);
        // The next screen's toolbar reads this flag in onCreateView and hides its back arrow.
        app.showBack = false;
    }

    /**
     * Looks up the icon and the clickable button inside one tab container, sets the icon from
     * imageID and returns the button so the caller can attach its click handler.
     */
    private ImageButton setInfoAndClick(RelativeLayout child, String textLabel, int imageID) {
        ImageView img = ButterKnife.findById(child, R.id.menu_image);
        ImageButton button = ButterKnife.findById(child, R.id.menu_image_button);

        img.setImageResource(imageID);

        return button;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed spin check needs the context, which is gone once the fragment detaches.
        if (handler != null) {
            // A null token removes every pending callback on this handler, including the delayed
            // spin check.
            handler.removeCallbacksAndMessages(null);
        }

        try {
            // The same IllegalArgumentException guard covers the case where the receiver was never
            // registered.
            getContext().unregisterReceiver(mIABDownloadReceiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
