/*
 * Dialog that shows a puzzle's image and lets the user pick a piece count before opening the
 * puzzle engine. onCreate reads the puzzle id from the arguments and builds the storage repo.
 * onCreateView binds the views, turns each grid child into a selectable tile, and posts a load of
 * the puzzle whose decrypted image becomes mPuzzleRawBitmap. Tapping a tile stores its content
 * description in selectedId and redraws the preview through BitmapHelper.applyFilters. Play then
 * passes selectedId and puzzleId to PuzzleEngineActivity and dismisses the dialog.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlesizepicker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.screens.BaseDialogFragment;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleEngineActivity;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.utils.BitmapHelper;
import prinonor.disneyjigsaw_goo.utils.DisplayUtils;
import prinonor.disneyjigsaw_goo.utils.ViewManipulator;
import prinonor.disneyjigsaw_goo.services.MusicService;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PuzzleSizePickerDialogFragment extends BaseDialogFragment {

    @Bind(R.id.puzzle_picker_grid)
    GridLayout puzzlePickerGrid;
    @Bind(R.id.puzzle_picker_image)
    ImageView puzzlePickerImage;
    private PuzzleStorage repo;

    /**
     * Argument key under which newInstance stores the puzzle id and onCreate reads it back.
     */
    public static final String BUNDLE_PUZZLE = "puzzle";
    /**
     * Content description of the last tapped grid tile; it stays null until a tile is tapped, and
     * while it is null the play button does nothing.
     */
    private CharSequence selectedId;
    /**
     * Used both to load the puzzle and as the extra passed to the engine; it comes from the
     * arguments or, if absent, from today's date.
     */
    private String puzzleId;
    private App app;

    // The decoded full puzzle image.
    private Bitmap mPuzzleRawBitmap;

    @Bind(R.id.puzzle_picker_option_120)
    ImageView option120;
    @Bind(R.id.puzzle_picker_option_144)
    ImageView option144;
    @Bind(R.id.puzzle_picker_option_208)
    ImageView option208;

    /**
     * The id travels in the arguments Bundle rather than a constructor parameter, so it is still
     * available when the system recreates the fragment.
     */
    public static PuzzleSizePickerDialogFragment newInstance(String id) {
        PuzzleSizePickerDialogFragment frag = new PuzzleSizePickerDialogFragment();
        frag.setStyle(STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString(BUNDLE_PUZZLE, id);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() must be attached here; the App instance supplies the DAO session, sound
        // effects and language map used throughout.
        app = (App) getActivity().getApplication();

        // Setup the Puzzle Storage Repo
        repo = new PuzzleStorageImpl(app.mDaoSession);

        if (null != getArguments()) {
            puzzleId = getArguments().getString(BUNDLE_PUZZLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_puzzle_size_picker_dialog, container, false);
        ButterKnife.bind(this, rootView);

        // Hook up Grid Button Click Listeners
        setupGridButtons();

        // Fallback when no id was passed: the id becomes today's date formatted as a four-digit
        // year, two-digit month and two-digit day joined by dots.
        if (puzzleId == null) {
            // Get the current date.
            LocalDate now = LocalDate.now();
            // Print it with our own style.
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd");
            puzzleId = dtfOut.print(now);
        }

        // Deferred onto the view's message queue, so loading starts after onCreateView has
        // returned and the bound views are set.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Load up the Puzzle
                repo.loadPuzzle(puzzleId, new PuzzleStorage.GetPuzzleImageCallback() {

                    @Override
                    public void onPuzzleLoaded(@NonNull Puzzle puzzle) {
                        // A puzzle without an image leaves the preview empty and mPuzzleRawBitmap
                        // null, which stops tile taps from redrawing the preview.
                        if (puzzle != null) {
                            BitmapBlob puzzleFullImgBlob = puzzle.getImage();
                            if (puzzleFullImgBlob != null) {
                                // The stored blob is decrypted with the current context before
                                // decoding; BitmapFactory.decodeByteArray returns null when the
                                // bytes cannot be decoded.
                                byte[] bytes = puzzleFullImgBlob.decrypt(getContext()).getBlob();
                                mPuzzleRawBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                puzzlePickerImage.setImageBitmap(mPuzzleRawBitmap);
                                BaseSparkleActivity activity = ((BaseSparkleActivity) getActivity());
                                activity.logAnalyticsLocation(puzzle.getPuzzlePackId() + "_puzzle_select");
                            }
                        }
                    }
                });
            }
        });

        // Replace strings in the inflated views with localized versions.
        ViewManipulator.applyLanguageValuesToAllTextViews(((App)getActivity().getApplication()).languageMap, (ViewGroup)rootView);

        // Check Screen Size
        if (DisplayUtils.getScreenSizeInches(getActivity().getWindowManager()) < 7) {
            // Screens under 7 inches offer only the remaining grid options, so 120 and 144 are
            // hidden there.
            option120.setVisibility(View.GONE);
            option144.setVisibility(View.GONE);
        }

        // The 208 option is always hidden.
        option208.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Must run after ButterKnife.bind because it reads puzzlePickerGrid. Every grid child is cast
     * to ImageView, and a child whose content description is X needs drawables named
     * btntileX_selected and btntileX_normal; a missing name gives id 0, and getDrawable then
     * throws.
     */
    private void setupGridButtons() {
        for (int i = 0; i < puzzlePickerGrid.getChildCount(); i++) {
            ImageView v = (ImageView) puzzlePickerGrid.getChildAt(i);
            int selected = getResources().getIdentifier("btntile" + v.getContentDescription() + "_selected", "drawable", getActivity().getPackageName());
            int normal = getResources().getIdentifier("btntile" + v.getContentDescription() + "_normal", "drawable", getActivity().getPackageName());
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state, so the selected entry has to be added first.
            states.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selected));
            states.addState(new int[]{}, getResources().getDrawable(normal));
            v.setImageDrawable(states);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.playSFX(MusicService.SFX_PUZZLE_SIZE);
                    // Every tile is cleared, the tapped one included, before the toggle, so the
                    // toggle always selects the tapped tile and at most one tile is selected.
                    resetSelectedPuzzlePiece(puzzlePickerGrid);
                    selectedId = v.getContentDescription();
                    v.setSelected(!v.isSelected());

                    // The preview changes only after the image has loaded, but selectedId is
                    // recorded regardless, so play works before the load finishes.
                    if (mPuzzleRawBitmap != null) {
                        Bitmap imgWithFilters = BitmapHelper.applyFilters(
                                mPuzzleRawBitmap,
                                selectedId.toString(),
                                mPuzzleRawBitmap.getWidth(),
                                mPuzzleRawBitmap.getHeight(),
                                getContext());
                        puzzlePickerImage.setImageBitmap(imgWithFilters);
                        Puzzle puzzle = Puzzle.findPuzzleBy(app.mDaoSession, puzzleId);
                        // The puzzle is looked up again synchronously by id to build an analytics
                        // tag such as packId_puzzleId_size_select.
                        String locationTag = puzzle.getPuzzlePackId() + "_" + puzzle.getPuzzleId() + "_size_select";
                        logNavigationAction(locationTag, locationTag, v.getContentDescription().toString());
                    }
                }
            });
        }
    }

    /**
     * Skips children that are not ImageViews, unlike setupGridButtons, which casts every child.
     */
    private void resetSelectedPuzzlePiece(GridLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                child.setSelected(false);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title bar and window background are removed and fullscreen is requested, so the
        // layout alone draws the whole dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onResume() {
        // Setting MATCH_PARENT once the dialog window exists overrides the default size of a
        // dialog window, so the dialog fills the screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Calls the binder's unbind to null the view fields after the view hierarchy has been torn
        // down.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.puzzle_picker_play, R.id.picker_back_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.puzzle_picker_play:
                // Play stays inert until a tile is chosen; it greys its own image as tap feedback,
                // then starts the engine with the size under "Selected Size" and the id under
                // "puzzleId".
                if (selectedId != null) {
                    PorterDuffColorFilter greyFilter =
                            new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    ((ImageView) view).getDrawable().setColorFilter(greyFilter);

                    Intent intent = new Intent(getContext(), PuzzleEngineActivity.class);
                    intent.putExtra("Selected Size", selectedId.toString());
                    intent.putExtra("puzzleId", puzzleId);
                    getActivity().startActivity(intent);
                    // Passing zero for both animations makes the switch to the engine instant.
                    getActivity().overridePendingTransition(0, 0);
                    dismiss();
                }
                break;
            case R.id.picker_back_button:
                // Back only dismisses the dialog and plays the close sound; no selection is passed
                // on.
                dismiss();
                app.playSFX(MusicService.SFX_CLOSE);
                break;
        }
    }
}
