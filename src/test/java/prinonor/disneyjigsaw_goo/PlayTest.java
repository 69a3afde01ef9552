/*
 * Drives the app under Robolectric through playing a puzzle. Each test first calls home(), which
 * starts the server through Host, ends the splash, and waits until the catalog and a theme picture
 * are in the database. Pieces are moved by sending synthetic touch and drag events, and the tests
 * then check the game-over popover, saving and resuming, the options popover, and that home and
 * category screens ignore taps while their lists refresh. shuffled() has to run before any drop so
 * that every piece sits in the tray and the board takes touches. All tests read and change the
 * shared database through App.mDaoSession.
 */
package prinonor.disneyjigsaw_goo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleGameMetadata;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleIndex;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.SavedGame;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.category.CategoryScreenActivity;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleEngineActivity;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;
import prinonor.disneyjigsaw_goo.views.TrayPieceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a puzzle: from a category to the game-over popover, leaving and resuming a game, and
 * the options popover. Screenshots in target/screens/play_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlayTest {

    /**
     * Takes the user's whole path: age gate, the second category, the first puzzle and its 6-piece
     * size. The last piece is dropped 150 px off its place, so the game can only end by dragging
     * that piece on the board.
     */
    @Test
    public void starterPuzzlePlayedFromTheSizePickerToTheGameOverPopover() throws Exception {
        HomeScreenActivity home = home();
        // passAgeGate works on whichever dialog was shown last, so it has to come right after
        // home() opened the home screen.
        Host.passAgeGate();
        RecyclerView categories = home.findViewById(R.id.categories_recycler_view);
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so this
        // relies on home() having waited for the four categories and a layout pass.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick(); // princess
        CategoryScreenActivity category = Host.started(CategoryScreenActivity.class);
        Host.runFor(500);
        screenshot(category, "category");
        RecyclerView puzzles = category.findViewById(R.id.store_pack_recycler_view); // the owned packs' puzzles
        // The server's data gives the owned packs three puzzles in this category.
        assertEquals(3, puzzles.getAdapter().getItemCount());
        puzzles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.runFor(500);

        // Tapping a puzzle opens the size picker as a DialogFragment tagged "dialog"; dialog()
        // fails with the tag as its message if there is none.
        DialogFragment picker = dialog(category, "dialog");
        GridLayout sizes = picker.getView().findViewById(R.id.puzzle_picker_grid);
        // The first grid cell is the 6-piece size, which the engine reports below as the string
        // "6".
        sizes.getChildAt(0).performClick(); // 6 pieces
        Host.runFor(500);
        screenshot(picker.getDialog(), "size_picker");
        picker.getView().findViewById(R.id.puzzle_picker_play).performClick();
        PuzzleEngineActivity engine = Host.started(PuzzleEngineActivity.class);
        assertEquals("6", engine.getPuzzleSize());
        // After three seconds of looper time every one of the six pieces must be in the tray and
        // none on the board.
        PuzzleFragment board = shuffled(engine, "board_before");
        assertEquals(6, board.getTray().getChildCount());

        // Always takes tray child 0. The loop ends only because each drop that lands removes that
        // piece from the tray, lowering the count by one until a single piece is left.
        while (board.getTray().getChildCount() > 1) {
            dropAtItsPlace(engine, (TrayPieceView) board.getTray().getChildAt(0), 0);
        }
        // the last piece falls short of its place; moved there on the board, it joins the rest
        TrayPieceView last = (TrayPieceView) board.getTray().getChildAt(0);
        // A dx of 150 aims the drop 150 px right of the piece's place. The piece lands on the
        // board unjoined, so no game-over popover exists yet.
        dropAtItsPlace(engine, last, 150);
        screenshot(engine, "board_during");
        assertEquals(null, engine.getSupportFragmentManager().findFragmentByTag("gameOverPopupFragment"));
        // last.parent is the Piece model; after the drop its view is the board's JigsawPieceView,
        // which takes the gesture below.
        JigsawPieceView moved = last.parent.getView();
        long now = SystemClock.uptimeMillis();
        // The gesture runs from x 200 to 50 in two moves of 75 px, 150 px to the left in all,
        // which undoes the dx of the drop; y stays at 100.
        moved.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        moved.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 125, 100, 0));
        moved.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        moved.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 100, 0));
        // 200 ms lets the snap and the completion check run before the popover is looked up.
        Host.runFor(200);
        DialogFragment gameOver = dialog(engine, "gameOverPopupFragment");
        screenshot(engine, "board_after");
        App app = (App) engine.getApplication();
        PuzzleGameMetadata metadata = PuzzleGameMetadata.findPuzzleDataFor(app.mDaoSession, engine.getPuzzleId(), "6");
        assertTrue(metadata.getIsComplete());
        String[] shown = ((TextView) gameOver.getView().findViewById(R.id.game_over_time_value)).getText().toString().split(":");
        // The shown "m:ss" is turned into seconds, and the stored end time is turned from
        // nanoseconds into seconds. For example, "1:05" gives 65 and 64,300,000,000 ns gives 64,
        // so kept is 1.
        long kept = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]) - metadata.getElapsedEndTime() / 1000000000L;
        assertTrue("shown and kept times apart by " + kept + " s", kept == 0 || kept == 1); // both read the clock

        // After the animation: the time, Home and, the age gate being passed, the share footer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screenshot(gameOver.getDialog(), "game_over");
        assertEquals(View.VISIBLE, gameOver.getView().findViewById(R.id.game_over_footer_container).getVisibility());
        // The permission is granted on the shadow application before the email button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gameOver.getView().findViewById(R.id.game_over_email).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, so the
        // action and stream are read from that inner intent.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A stream URI under the external images content URI shows the picture went into
        // MediaStore.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())); // saved to the gallery
    }

    /**
     * Places two pieces and leaves with the back button. The recently played tile must then bring
     * back exactly those two board positions and a tray of the other four.
     */
    @Test
    public void gameLeftAfterTwoPiecesResumesFromRecentlyPlayed() throws Exception {
        home();
        // Built straight from engineIntent with the same extras the picker sends, skipping the
        // category screen.
        ActivityController<PuzzleEngineActivity> left = Robolectric.buildActivity(PuzzleEngineActivity.class,
                engineIntent("00001", "6")).setup();
        PuzzleFragment board = shuffled(left.get(), null);
        List<String> placed = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Tray order is random, so the pieces are found by grid cell, (0,0) and then (1,0).
            TrayPieceView piece = trayPiece(board, i, 0);
            dropAtItsPlace(left.get(), piece, 0);
            // Positions are kept as "x,y" strings, read after the drop, so that they can be
            // compared with the resumed board in any order.
            placed.add(piece.parent.getPositionInView().x + "," + piece.parent.getPositionInView().y);
        }
        // The back button only finishes the activity; the controller still has to run pause, stop
        // and destroy for the game to be saved.
        left.get().findViewById(R.id.game_options_back).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        App app = (App) left.get().getApplication();
        // The save is done off the main thread, so the database is polled until a SavedGame for
        // puzzle 00001 at size 6 exists.
        Host.waitUntil(() -> SavedGame.findSavedGameBy(app.mDaoSession, "00001", "6") != null);

        // A new home activity reads the recently played list from the database again.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        RecyclerView recent = home.findViewById(R.id.recently_played_recycler_view);
        Host.waitUntil(() -> recent.getAdapter().getItemCount() > 0);
        assertEquals("00001", RecentlyPlayedPuzzle.findAll(app.mDaoSession).get(0).getPuzzleId());
        Host.runFor(500);
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();
        PuzzleEngineActivity resumed = Host.started(PuzzleEngineActivity.class);
        PuzzleFragment again = resumed.getPuzzleFragment();
        screenshot(resumed, "resumed");
        // 6 pieces less the 2 placed leave 4 in the tray.
        assertEquals(4, again.getTray().getChildCount());
        List<String> onBoard = new ArrayList<>();
        for (JigsawPieceView view : again.getViewsInBoard()) {
            onBoard.add(view.getParentPiece().getPositionInView().x + "," + view.getParentPiece().getPositionInView().y);
            // A restored piece must come back snapped on at least one edge, not just at the same
            // coordinates.
            assertTrue(view.getParentPiece().isAnyEdgeSnapped());
        }
        // Sorting both lists makes the check independent of the order in which the board lists its
        // views.
        onBoard.sort(null);
        placed.sort(null);
        assertEquals(placed, onBoard);
    }

    /**
     * A game whose puzzle index has no theme picture is left with the preview on. The preview must
     * be visible again once the game is reopened.
     */
    @Test
    public void optionsOfAGameWithoutAThemePictureComeBackOnResume() throws Exception {
        DaoSession db = ((App) home().getApplication()).mDaoSession;
        PuzzleIndex index = PuzzleIndex.findPuzzleIndexByPuzzleID(db, "00001");
        // Both the loaded entity and the table row are cleared, so the engine finds no picture
        // whichever of the two it reads.
        index.setGameScreenBG(null); // the pack's index, with no theme picture
        db.getDatabase().execSQL("UPDATE PUZZLE_INDEX SET GAME_SCREEN_BG = NULL WHERE PUZZLE_ID = ?", new Object[]{"00001"});
        ActivityController<PuzzleEngineActivity> left = Robolectric.buildActivity(PuzzleEngineActivity.class,
                engineIntent("00001", "6")).setup();
        PuzzleFragment board = shuffled(left.get(), null);
        dropAtItsPlace(left.get(), trayPiece(board, 0, 0), 0);
        // The preview state under test is set just before the game is left and saved.
        board.showPreview(true);
        left.pause().stop().destroy();
        Host.waitUntil(() -> SavedGame.findSavedGameBy(db, "00001", "6") != null);

        PuzzleEngineActivity resumed = Robolectric.buildActivity(PuzzleEngineActivity.class,
                engineIntent("00001", "6")).setup().get();
        // The check waits for the resumed board's setup, since the options are restored only then.
        Host.waitUntil(() -> resumed.getPuzzleFragment().isJigsawSetup());
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.puzzle_preview_container).getVisibility());
    }

    /**
     * In a 24-piece game, each option in the popover is turned on and off and its effect on the
     * board is checked.
     */
    @Test
    public void eachOptionChangesTheBoardAsItSays() throws Exception {
        home();
        PuzzleEngineActivity engine = Robolectric.buildActivity(PuzzleEngineActivity.class,
                engineIntent("00001", "24")).setup().get();
        PuzzleFragment board = shuffled(engine, null);
        View content = board.getView(); // puzzle_view_content, inside the activity's own

        // Waits until the content view shows the theme picture, so the later switch to a plain
        // colour is a visible change.
        Host.waitUntil(() -> content.getBackground() instanceof BitmapDrawable); // the theme's picture
        engine.findViewById(R.id.game_options_button).performClick();
        Host.runFor(500);
        DialogFragment options = dialog(engine, "dialog");
        View popover = options.getView();
        screenshot(options.getDialog(), "options");

        popover.findViewById(R.id.game_options_edges).performClick();
        // With edges only, a 6 x 4 grid keeps 6 + 6 + 2 + 2 = 16 frame pieces in the tray.
        assertEquals(16, board.getTray().getChildCount()); // 6 x 4: the frame
        for (int i = 0; i < 16; i++) {
            GeometryHelper.Point at = ((TrayPieceView) board.getTray().getChildAt(i)).parent.getLocationInGrid();
            // A frame piece has x 0 or 5, or y 0 or 3, the first and last column or row.
            assertTrue(at.x == 0 || at.y == 0 || at.x == 5 || at.y == 3);
        }
        // The 500 ms pauses let each option's change settle before the next tap.
        Host.runFor(500);
        popover.findViewById(R.id.game_options_edges).performClick();
        // Turning edges off again brings all 24 pieces back into the tray.
        assertEquals(24, board.getTray().getChildCount());

        View preview = engine.findViewById(R.id.puzzle_preview_container);
        Host.runFor(500);
        popover.findViewById(R.id.game_options_preview).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        screenshot(engine, "preview");
        Host.runFor(500);
        popover.findViewById(R.id.game_options_preview).performClick();
        // The preview is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, preview.getVisibility());

        Host.runFor(500);
        popover.findViewById(R.id.game_options_colours).performClick();
        Host.runFor(500);
        ViewGroup palette = popover.findViewById(R.id.color_grid);
        screenshot(options.getDialog(), "options_colours");
        String[] colours = engine.getResources().getStringArray(R.array.colour_picker);
        // Palette child 0 is the theme picture, so squares 1 to 17 hold colours 0 to 16 of
        // R.array.colour_picker.
        for (int i = 0; i < 17; i++) { // each square shows its own colour
            GradientDrawable square = (GradientDrawable) palette.getChildAt(i + 1).getBackground();
            assertEquals(Color.parseColor(colours[i]), square.getColor().getDefaultColor());
        }
        // Child 2 is colours[1]; the board's background becomes a plain ColorDrawable of that
        // colour.
        palette.getChildAt(2).performClick(); // the second colour, after the theme's picture
        int colour = Color.parseColor(colours[1]);
        assertEquals(colour, ((ColorDrawable) content.getBackground()).getColor());
        screenshot(engine, "colour");
    }

    /**
     * Home must open with config entries changed at run time, and must ignore taps made between
     * notifyDataSetChanged and the next layout.
     */
    @Test
    public void homeTakesAnOddConfigAndDropsTapsWhileItsListsAreRefreshed() throws Exception {
        App app = (App) home().getApplication();
        DaoSession db = app.mDaoSession;
        // The pass product starts unbought in the database.
        assertFalse(Product.findProductBy(db, Product.createIAB_productId_For("pass2018")).getIsPurchased());
        // Changes the live config in place before the second home screen is built: an extra "0"
        // entry in v2_showpass_every, and no "visible" entry in the categories header.
        app.getLatestConfig().get("v2_showpass_every").put("0", "0");
        app.getLatestConfig().get("v2_home_header_categories").remove("visible");
        Category heroes = Category.findCategoryBy(db, "heroes");
        // The featured value is "vip," followed by today's date as yyyy.MM.dd and a 15:00:00 time,
        // written back to the database.
        heroes.setFeatured("vip," + DateTimeFormat.forPattern("yyyy.MM.dd").print(LocalDate.now()) + " 15:00:00");
        db.insertOrReplace(heroes);
        // One recently played entry, so the recent list must hold exactly one item.
        RecentlyPlayedPuzzle.savePuzzle(db, "00001", "6");

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get(); // the second launch
        RecyclerView categories = home.findViewById(R.id.categories_recycler_view);
        RecyclerView recent = home.findViewById(R.id.recently_played_recycler_view);
        Host.waitUntil(() -> categories.getAdapter().getItemCount() == 4 && recent.getAdapter().getItemCount() == 1);
        Host.runFor(500);
        View categoriesRow = home.getSupportFragmentManager().findFragmentById(R.id.activity_puzzle_categories_frame).getView();
        // With "visible" removed, the categories row hides its title.
        assertEquals(View.GONE, categoriesRow.findViewById(R.id.title_row_item_title).getVisibility());
        View heroesCell = categories.findViewHolderForAdapterPosition(2).itemView;
        // Position 2 is the heroes cell, which must show the vip featured badge.
        assertEquals(View.VISIBLE, heroesCell.findViewById(R.id.categories_item_vip_featured).getVisibility());

        View recentCell = recent.findViewHolderForAdapterPosition(0).itemView;
        // Clears earlier starts, so the null check at the end sees only starts caused by the taps
        // below.
        shadowOf(app).clearNextStartedActivities();
        // Each tap comes after notifyDataSetChanged and before any layout, on a cell that is out
        // of date, and neither tap may start an activity.
        categories.getAdapter().notifyDataSetChanged();
        heroesCell.performClick();
        recent.getAdapter().notifyDataSetChanged();
        recentCell.performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * The category screen must ignore a tap during a refresh. After every pack is bought, a
     * completed save followed by the user leaving must still reload the screen.
     */
    @Test
    public void categoryScreenDropsTapsWhileRefreshedAndReloadsAfterASaveOnceStopped() throws Exception {
        DaoSession db = ((App) home().getApplication()).mDaoSession;
        ActivityController<CategoryScreenActivity> controller = Robolectric.buildActivity(CategoryScreenActivity.class,
                new Intent().putExtra("Category", "princess")).setup();
        CategoryScreenActivity category = controller.get();
        Host.runFor(500);
        RecyclerView puzzles = category.findViewById(R.id.store_pack_recycler_view);
        View cell = puzzles.findViewHolderForAdapterPosition(0).itemView;
        puzzles.getAdapter().notifyDataSetChanged();
        cell.performClick();
        // Idling runs any work the tap posted before checking that no size picker was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, category.getSupportFragmentManager().findFragmentByTag("dialog"));

        // every pack bought: the save completes and the user leaves before the reload
        assertNotNull(category.getSupportFragmentManager().findFragmentById(R.id.activity_category_items_frame));
        // Only packs that have a product are marked bought, each written back with
        // insertOrReplace.
        for (PuzzlesPack pack : Category.findCategoryBy(db, "princess").getPuzzlesPackList()) {
            if (pack.getProduct() != null) {
                pack.getProduct().setIsPurchased(true);
                db.insertOrReplace(pack.getProduct());
            }
        }
        // The save completes, then the activity is paused, stopped and its state saved. After one
        // more second on the looper, the items frame must hold no fragment.
        category.onSaveComplete("p2", new ArrayList<Puzzle>());
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, category.getSupportFragmentManager().findFragmentById(R.id.activity_category_items_frame));
    }

    /** From the launcher to the home screen, with the catalog and the starter pack in place. */
    private static HomeScreenActivity home() throws Exception {
        // Host.server starts the server once and sets the URL properties before launch, so the app
        // reads them when it starts.
        Host.server();
        // endSplash calls the video's completion listener itself and waits until the splash
        // finishes.
        Host.endSplash(Host.launch());
        HomeScreenActivity home = Host.started(HomeScreenActivity.class);
        RecyclerView categories = home.findViewById(R.id.categories_recycler_view);
        // The catalog loads in the background; four categories show that it is in.
        Host.waitUntil(() -> categories.getAdapter().getItemCount() == 4);
        // the app's threads go on after home opens: the themes' pictures
        DaoSession db = ((App) home.getApplication()).mDaoSession;
        // Polls until the picture stored under puzzle 00001's GAME_SCREEN_BG key is in the bitmap
        // blob table.
        Host.waitUntil(() -> db.getBitmapBlobDao().load(PuzzleIndex.findPuzzleIndexByPuzzleID(db, "00001").getGameScreenBG()) != null);
        Host.runFor(500);
        return home;
    }

    /** The intent the size picker and the recently played tile start the engine with. */
    private static Intent engineIntent(String puzzleId, String size) {
        return new Intent().putExtra(PuzzleEngineActivity.EXTRA_PUZZLE_ID, puzzleId)
                .putExtra(PuzzleEngineActivity.EXTRA_PUZZLE_SIZE, size);
    }

    /** Lets the solved picture fly into the tray and the board take touches (2 s). */
    private static PuzzleFragment shuffled(PuzzleEngineActivity engine, String shot) throws Exception {
        // A screenshot taken before idling shows the solved picture before it flies into the tray.
        if (shot != null) {
            screenshot(engine, shot);
        }
        // Three seconds of looper time cover the two-second fly-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PuzzleFragment board = engine.getPuzzleFragment();
        // An empty board means every piece is in the tray.
        assertEquals(0, board.getBoardLayout().getChildCount());
        assertTrue(board.isJigsawSetup());
        return board;
    }

    /**
     * Finds a tray piece by its grid cell, because the tray adds pieces at random indices. It
     * fails when the piece is no longer in the tray, for example after it was placed.
     */
    private static TrayPieceView trayPiece(PuzzleFragment board, int x, int y) {
        for (int i = 0; i < board.getTray().getChildCount(); i++) {
            TrayPieceView piece = (TrayPieceView) board.getTray().getChildAt(i);
            GeometryHelper.Point at = piece.parent.getLocationInGrid();
            if (at.x == x && at.y == y) {
                return piece;
            }
        }
        throw new AssertionError("not in the tray: " + x + "," + y);
    }

    /**
     * Drags the piece out of the tray and drops it where the picture has it (the solved picture's
     * top-left is centred under the top bar), shifted right by dx, as the platform's drag and drop
     * does: the tray's touch starts the drag, then the window gets started, location, drop and
     * ended events.
     */
    private static void dropAtItsPlace(PuzzleEngineActivity engine, TrayPieceView piece, int dx) {
        PuzzleFragment board = engine.getPuzzleFragment();
        JigsawDimensions size = board.getJigsawDimensions();
        Piece model = piece.parent;
        // Centres the picture across the board, scales the piece's jigsaw x to view pixels, and
        // aims at the piece's middle. For example, board 1280 and view 800 give 240; x 300 in a
        // jigsaw 1000 wide gives 240; half of a 100 px piece adds 50; so x is 530 plus dx.
        float x = (board.getBoardWidth() - size.getViewWidth()) / 2
                + Math.round((double) model.getPositionInJigsaw().x * size.getViewWidth() / size.getJigsawWidth())
                + piece.getWidth() / 2 + dx;
        // Vertically the picture starts right under the top bar, with no centring.
        float y = board.getTopBarHeight()
                + Math.round((double) model.getPositionInJigsaw().y * size.getViewHeight() / size.getJigsawHeight())
                + piece.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // Moving from y 50 to -50 is 100 px straight up, more than the touch slop, so the tray's
        // listener starts the drag and dims the piece.
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, -50, 0));
        View window = engine.getWindow().getDecorView();
        // The test sends started, location, drop and ended events to the decor view itself, each
        // with the tray piece as local state.
        window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, piece, 0, 0).build());
        window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, piece, x, y).build());
        boolean dropped = window.dispatchDragEvent(drag(DragEvent.ACTION_DROP, piece, x, y).build());
        // The ENDED event carries whether the drop was taken, as the platform reports it.
        window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, piece, 0, 0).setResult(dropped).build());
        // Runs work the drop posted, such as taking the piece out of the tray, before the next
        // call reads the tray.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DragEventBuilder drag(int action, View piece, float x, float y) {
        // The local state is the tray view, the same object the tray's startDrag passes.
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(piece);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // A missing fragment gives null, which the cast lets through for assertNotNull to report
        // with the tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private static void screenshot(FragmentActivity activity, String name) throws Exception {
        // Robolectric's animation runner takes a piece's animation away after it has left the
        // board, before the frame in which the platform lets the board forget it.
        View board = activity.findViewById(R.id.puzzle_view);
        // Only the engine's layout has puzzle_view; other activities are drawn as they are.
        if (board != null) {
            ((ViewGroup) board).clearDisappearingChildren();
        }
        Host.screenshot(activity, "play_" + name);
    }

    private static void screenshot(Dialog dialog, String name) throws Exception {
        // A dialog has its own window, so its decor view is drawn, not the activity's.
        Host.screenshot(dialog.getWindow().getDecorView(), "play_" + name);
    }

}
