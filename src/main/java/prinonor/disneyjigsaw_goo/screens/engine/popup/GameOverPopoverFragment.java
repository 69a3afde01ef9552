/*
 * Shows a full-screen, title-less dialog at the end of a puzzle that plays a GIF, then reveals the
 * completion time, a home button and, when a stored age-gate preference is true, a row of share
 * buttons. Callers pass in the GIF uri and time text through setters before the view is created,
 * because onCreateView reads them only once. All clicks go through one onClick: the home button
 * restarts the home screen in a fresh task, while a share button logs an analytics tag, writes the
 * share bitmap to MediaStore and sends it to the first installed app whose package name contains a
 * chosen keyword. The hosting activity must be a PuzzleEngineActivity.
 */
package prinonor.disneyjigsaw_goo.screens.engine.popup;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleEngineActivity;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.views.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GameOverPopoverFragment extends DialogFragment {

    private Uri mGifFileUri;
    private Bitmap mImgToShare;
    private String timeValue;

    /**
     * STYLE_NO_TITLE with theme 0 keeps the default dialog theme; the title argument is only
     * stored in the arguments bundle.
     */
    public static GameOverPopoverFragment newInstance(int title) {
        GameOverPopoverFragment frag = new GameOverPopoverFragment();
        frag.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Must be called before the view is created; if the view ends up with no drawable from this
     * uri, onCreateView falls back to the generic animation.
     */
    public void setGameOverGif(Uri gifFileUri){
        mGifFileUri =  gifFileUri;
    }

    /**
     * Read once in onCreateView, so calling this after the dialog is shown does not change the
     * displayed time.
     */
    public void setGameOverTimeValue(String timeString){
        timeValue = timeString;
    }

    /**
     * Package-private so the ViewBinder can assign it; it is nulled again in onDestroyView.
     */
    @Bind(R.id.game_over_time_value)
    AutoResizeTextView gameOverTimeValue;

    @Bind(R.id.game_over_message_text)
    AutoResizeTextView gameOverMessage;

    @Bind(R.id.game_over_time_container)
    RelativeLayout gameOverTimeDetails;

    @Bind(R.id.game_over_footer_container)
    LinearLayout gameOverFooterContainer;

    @Bind(R.id.game_over_choose)
    ImageView gameOverChoose;

    @Bind(R.id.game_over_anim)
    GifImageView gameOverAnim;

    @Bind(R.id.game_over_time_title)
    AutoResizeTextView gameOverTimeTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_popover_gameover, container, false);
        ButterKnife.bind(this, rootView);

        //Make Header Elements Invisible until Animation Finished
        gameOverTimeDetails.setVisibility(View.INVISIBLE);
        // GONE rather than INVISIBLE means the footer takes no space while hidden, whereas the
        // time details keep their space in the layout.
        gameOverFooterContainer.setVisibility(View.GONE);

        // Home button stays hidden until the animation finishes
        gameOverChoose.setVisibility(View.INVISIBLE);

        //Load Text
        gameOverTimeValue.setText(timeValue);

        //Set custom Fonts
        gameOverMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/BurbankSmall-Bold.otf"));
        gameOverTimeValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/BurbankSmall-Bold.otf"));
        gameOverTimeTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/BurbankSmall-Bold.otf"));

        //Begin GIF Animation
        gameOverAnim.setImageURI(mGifFileUri);

        //Failsafe for Missing GIF
        GifDrawable gifDrawable = (GifDrawable)gameOverAnim.getDrawable();
        // A null drawable means the uri gave nothing to show, so the bundled generic animation is
        // loaded and its drawable used for the listener.
        if(gifDrawable == null){
            gameOverAnim.setImageResource(R.drawable.anim_generic);
            gifDrawable = (GifDrawable)gameOverAnim.getDrawable();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The key comes from a string resource and defaults to false, so the share footer stays
        // hidden unless the preference was stored as true.
        boolean ageGateValue = prefs.getBoolean(getString(R.string.age_gate) , false);

        //Add animation listener
        final boolean isAllowed = ageGateValue;
        // The reveal runs when the GIF completes a loop: the time details, footer and home button
        // slide in with the same animation, and the GIF view is hidden so the revealed views show
        // in its place.
        gifDrawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                gameOverTimeDetails.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animate_popover_in));
                gameOverFooterContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animate_popover_in));
                gameOverChoose.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animate_popover_in));
                gameOverTimeDetails.setVisibility(View.VISIBLE);
                // Only the footer depends on the age gate; the time details and home button are
                // always revealed.
                if(isAllowed){ gameOverFooterContainer.setVisibility(View.VISIBLE);}
                gameOverAnim.setVisibility(View.INVISIBLE);
                gameOverChoose.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Title and background are set here because onCreateDialog runs before the content view is
        // attached; the transparent background leaves only the inflated layout visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        return dialog;
    }

    @Override
    public void onResume()
    {
        // Make the dialog window fill the screen
        Window window = getDialog().getWindow();

        // Both dimensions are set to MATCH_PARENT on the live attributes object, and setAttributes
        // below is what makes the window apply them.
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(window.getAttributes());

        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the view fields so the fragment keeps no views once its
        // view hierarchy is torn down.
        ButterKnife.unbind(this);
    }

    /**
     * Runs before onResume, so the dim settings are applied first and the later resize works on
     * the same attributes with the dim flag already set.
     */
    @Override
    public void onStart()
    {
        super.onStart(); // Call the superclass's method

        // Retrieve the `Window` object for the dialog/popup window.
        Window window = getDialog().getWindow();

        // Get the `LayoutParams` for the window.
        WindowManager.LayoutParams params = window.getAttributes();

        // Change the `dimAmount` property to set the background dim (blur)
        // strength.
        params.dimAmount = 0.2f;

        // This `flags` property is required to activate the `dimAmount` change.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Apply the newly changed `LayoutParams` to the window.
        window.setAttributes(params);
    }


    /**
     * Set the image that is shared when a share button is clicked
     * @param imgToShare
     */
    public void setImageToShare(Bitmap imgToShare) {
        // Each share click writes this bitmap to MediaStore, so it must be set before any share
        // button is pressed.
        this.mImgToShare = imgToShare;
    }

    /**
     * Listed ids match the five the ViewBinder wires to this method.
     */
    @OnClick({R.id.game_over_choose, R.id.game_over_fb, R.id.game_over_twitter, R.id.game_over_email, R.id.game_over_download})
    public void onClick(View v) {

        // Load the app name
        String appLookup;

        // The keyword is later matched as a substring of package names; the download button falls
        // to the default and so behaves exactly like email, including the chooser fallback.
        switch (v.getId()) {

            case R.id.game_over_fb:
                appLookup = "facebook";
                break;
            case R.id.game_over_twitter:
                appLookup = "twitter";
                break;
            case R.id.game_over_email:
                appLookup = "android.email";
                break;
            case R.id.game_over_choose:
                //return to home
              returnHome();
                // Home returns before the analytics and sharing steps, so it never needs
                // permissions or a share image.
                return;
            default:
                appLookup = "android.email";

        }

        // The cast requires the host to be a PuzzleEngineActivity; its puzzle id, size,
        // permissions and alert methods are used below.
        PuzzleEngineActivity activity = (PuzzleEngineActivity) getActivity();

        App app;

        try {
            app = (App) activity.getApplication();

            //Analytics: Tag by the Puzzle Pack, the Puzzle Size and the share choice
            Puzzle puzzle = Puzzle.findPuzzleBy(app.mDaoSession, activity.getPuzzleId());

            // For pack id p1, size 4 and the twitter button this gives p1_4_twitter, logged with
            // action twitter_button; any exception in this block is printed and sharing still goes
            // ahead.
            String analyticPuzzleTag = puzzle.getPuzzlePackId() +
                    "_" + activity.getPuzzleSize() +
                            "_" + appLookup;

            //Generates: "(puzzle_pack)_(puzzle_size)_(share_choice)"
            activity.logNavigationAction(analyticPuzzleTag, "", appLookup + "_button");

        }catch(Exception e){
            e.printStackTrace();
        }


        boolean found = false;
        // Sharing happens only when checkPermissions returns true; otherwise the click does
        // nothing beyond the analytics call.
        if (activity.checkPermissions()){
            //write bitmap
            String pathofBmp = MediaStore.Images.Media.insertImage(
                    activity.getContentResolver(),
                    mImgToShare, "puzzleFinished", null);
            // insertImage returns null when the image could not be stored, and the click then ends
            // with no share and no message.
            if(pathofBmp ==null){
                return;
            }

            Uri bmpUri = Uri.parse(pathofBmp);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            sendIntent.setType("image/jpeg");
            PackageManager pm = activity.getPackageManager();
            // All activities that accept an image send are listed, and the loop takes the first
            // one in that list whose package name contains the keyword.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (appLookup != null && packageName.contains(appLookup)) {
                    found = true;
                    sendIntent.setPackage(packageName);
                    // Setting the component targets that exact activity, so the intent opens it
                    // directly with no chooser.
                    sendIntent.setComponent(new ComponentName(packageName, resInfo.get(i).activityInfo.name));
                    break;
                }
            }

            if (found) {
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sendIntent);

            } else {
                // Email falls back to the system chooser; other apps show a missing-app alert
                if (appLookup.equals("android.email")) {
                    // When nothing matched, sendIntent has no package or component set, so the
                    // chooser lists every app that can take the image.
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                    return;
                }

                // Any keyword other than the email one that finds no matching app ends with the
                // activity's missing-app alert.
                activity.alertMissingShareApp(appLookup);

            }
        }
    }
    private void returnHome() {
        Intent intent = new Intent(getActivity(),HomeScreenActivity.class);
        // CLEAR_TASK with NEW_TASK starts the home screen as the only activity in a fresh task, so
        // back does not return to the finished puzzle.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        getActivity().finish();
        // Zero animation ids turn off the transition shown for the finish and the new screen.
        getActivity().overridePendingTransition(0, 0);
    }
}
