/*
 * Shows the in-game options as a full-screen dialog with a transparent window, where the player
 * can toggle preview, edges and tray pieces, align pieces and pick a background colour. Each
 * toggle reads the current state from the OptionsContract.View passed to setView, asks it for the
 * opposite, and plays a sound through the App taken in onCreate. The colours button shows or hides
 * a grid that is filled, once laid out, with a theme-background thumbnail followed by colour
 * swatches. Tapping around the controls dismisses the dialog.
 */
package prinonor.disneyjigsaw_goo.screens.engine.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.screens.engine.OptionsContract;
import prinonor.disneyjigsaw_goo.services.MusicService;

public class OptionsPopoverFragment extends DialogFragment {

    /**
     * Set in onCreate and used only to play sound effects, so clicks rely on onCreate having run.
     */
    private App mApp;
    /**
     * Receives every option action; it must be set through setView before the dialog is shown,
     * because the click handlers and the palette dereference it without a null check.
     */
    private OptionsContract.View parentView;

    @Bind(R.id.game_options_preview)        ImageView gameOptionsPreview;
    @Bind(R.id.game_options_edges)          ImageView gameOptionsEdges;
    @Bind(R.id.game_options_tray)           ImageView gameOptionsTray;
    @Bind(R.id.game_options_align)          ImageView gameOptionsAlign;
    @Bind(R.id.game_options_colours)        ImageView gameOptionsColours;
    @Bind(R.id.color_grid)                  GridLayout colorGrid;
    @Bind(R.id.color_grid_parent)           FrameLayout gridParent;
    @Bind(R.id.game_options_parent)         PercentRelativeLayout gameOptionsParent;

    public static OptionsPopoverFragment newInstance(int title) {
        OptionsPopoverFragment frag = new OptionsPopoverFragment();
        // Drops the dialog title before the dialog is created; onCreateDialog also requests the
        // no-title feature on the window.
        frag.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    public OptionsContract.View getParentView() {
        return parentView;
    }

    public void setView(OptionsContract.View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be App, otherwise a ClassCastException is
        // thrown.
        mApp = (App) getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popover_options, container, false);

        // The annotated fields are null until this bind runs, so nothing may touch them earlier.
        ButterKnife.bind(this, rootView);

        colorGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window's content is set, which is why it sits here
        // and not in onResume.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Transparent window background, so only the layout's own drawing shows over the game.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied in onResume, when the dialog window exists, to stretch it over the whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the view is torn down.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.game_options_preview, R.id.game_options_edges, R.id.game_options_tray,
            R.id.game_options_align, R.id.game_options_colours})
    public void onClick(View view) {
       switch (view.getId()) {
           case R.id.game_options_preview:
               // The sound follows the value showPreview returns, not the state that was
               // requested, so it matches what the parent view actually did.
               boolean isShown = parentView.showPreview(!parentView.isPreviewOn());
               if(isShown) {
                   mApp.playSFX(MusicService.SFX_PREVIEW_ON);
               } else {
                   mApp.playSFX(MusicService.SFX_PREVIEW_OFF);
               }

               break;
           case R.id.game_options_edges:
               parentView.showEdges(!parentView.isEdgesOn());
               mApp.playSFX(MusicService.SFX_EDGES);
               break;
           case R.id.game_options_tray:
               parentView.trayPiecesOut(!parentView.isTrayPiecesOut());
               mApp.playSFX(MusicService.SFX_TRAY);
               break;
           case R.id.game_options_align:
               parentView.alignPieces();
               mApp.playSFX(MusicService.SFX_SHUFFLE);
               break;
           case R.id.game_options_colours:
               if(gridParent.getVisibility() == View.VISIBLE) {
                   gridParent.setVisibility(View.GONE);
                   mApp.playSFX(MusicService.SFX_GENERIC);
               } else {
                   // Each opening adds a fresh set of cells to colorGrid; hiding only changes
                   // visibility.
                   gridParent.setVisibility(View.VISIBLE);
                   // Build the palette once the grid has been laid out and has a size
                   colorGrid.post(new Runnable() {
                       @Override
                       public void run() {
                           // Deferred with post because setupLayoutParamsForPaletteItem sizes
                           // cells from colorGrid's width and height, which are zero before
                           // layout.
                           createColourPalette();
                       }
                   });
                   mApp.playSFX(MusicService.SFX_COLOR_SELECT);
               }
               break;
       }
    }

    @OnClick(R.id.game_options_parent)
    public void onClick() {
        // Tapping anywhere on the parent layout that no child consumes closes the popover.
        dismiss();
    }

    public void createColourPalette() {
        // The array needs at least 17 entries, each a format Color.parseColor accepts, otherwise
        // the loop below throws.
        String[] colours = getResources().getStringArray(R.array.colour_picker);
        final int columnTotal = 6;
        colorGrid.setColumnCount(columnTotal);
        colorGrid.setRowCount(4);
        int row = 0;
        // Column starts at 1 because the theme thumbnail takes cell (0,0).
        int col = 1;

        ImageView themeThumbView = new ImageView(getContext());
        themeThumbView.setBackgroundResource(R.drawable.rounded_square);
        themeThumbView.setBackgroundColor(Color.TRANSPARENT);

        GridLayout.LayoutParams param = setupLayoutParamsForPaletteItem(0, 0);
        themeThumbView.setLayoutParams(param);

        BitmapBlob bkgBitmapBlob = parentView.getThemeBackground();

        // With no theme background the thumbnail stays transparent but still resets the background
        // on tap.
        if(bkgBitmapBlob != null) {
            Glide.with(getContext())
                    .load(bkgBitmapBlob.getBlob())
                    .asBitmap()
                    .centerCrop()
                    .into(themeThumbView);
        }
        themeThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentView.resetBackgroundDefault();
            }
        });

        colorGrid.addView(themeThumbView);

        // The theme thumbnail takes the first cell, followed by 17 colours
        for(int x = 0; x < 17; x++) {
            if(col == columnTotal) {
                col = 0;
                row++;
            }
            // Declared final so the click listener below can capture it.
            final int currentColour = Color.parseColor(colours[x]);

            View view = createRoundedPaletteItem(currentColour, col, row);
            // Setting this listener replaces the one createRoundedPaletteItem attached, so a tap
            // goes to changeBackground on the parent view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentView.changeBackground(currentColour);
                }
            });

            colorGrid.addView(view);
            col++;
        }
    }

    /**
     * Builds a single swatch: a view with the rounded_square background tinted to the colour and
     * placed at the given grid cell.
     */
    public View createRoundedPaletteItem(final int currentColour, int col, int row) {

        final View view = new View(getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the fragment's context is the Activity that holds puzzle_view_content.
                View viewContent = ((Activity) getContext()).findViewById(R.id.puzzle_view_content);
                viewContent.setBackgroundColor(currentColour);
            }
        });
        view.setBackgroundResource(R.drawable.rounded_square);

        GridLayout.LayoutParams param = setupLayoutParamsForPaletteItem(col, row);
        view.setLayoutParams(param);

        // mutate gives this view its own drawable state, so tinting one swatch does not recolour
        // others sharing the resource; the cast assumes rounded_square inflates to a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
        drawable.setColor(currentColour);

        return view;
    }

    /**
     * Sizes a cell as one sixth of the grid's inner width and one third of its inner height, less
     * the margin.
     */
    public GridLayout.LayoutParams setupLayoutParamsForPaletteItem(int col, int row) {
        float paddingHorizontal = getResources().getDimension(R.dimen.spacing_small);
        float paddingTop = getResources().getDimension(R.dimen.spacing_normal);
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));

        // The cast binds before the division, so the dimension is truncated and then halved by
        // integer division: 5.0 becomes 5, then 2.
        int marginSmall = (int) getResources().getDimension(R.dimen.spacing_micro)/2;

        param.setMargins(marginSmall, marginSmall, marginSmall, marginSmall);

        int viewHeight = (int) (colorGrid.getHeight() - paddingHorizontal - paddingTop);
        int viewWidth = (int) (colorGrid.getWidth() - paddingHorizontal*2);
        // Example: grid 600 by 330 with spacing_small 16, spacing_normal 24 and margin 2 gives
        // height (330-16-24)/3-2 = 94 and width (600-32)/6-2 = 92.
        param.height = (viewHeight/3) - marginSmall;
        param.width = (viewWidth/6) - marginSmall;
        param.setGravity(Gravity.CENTER);
        // These replace the weighted UNDEFINED specs built above, fixing the cell to the given
        // column and row.
        param.columnSpec = GridLayout.spec(col);
        param.rowSpec = GridLayout.spec(row);

        return param;
    }
}
