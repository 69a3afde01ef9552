/*
 * Checks, for each puzzle size, the layout JSON that PuzzleStorageImpl serves. Gson turns it into
 * a Jigsaw whose piece count, grid and mask assets must agree. A Gson round trip, as a save and
 * resume, must keep a placed piece's position and rebuild the grid links to the very piece
 * objects.
 */
package prinonor.disneyjigsaw_goo.models;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JigsawTest {

    /**
     * Each puzzle size the game offers has a layout with that many pieces filling its grid, a mask
     * for each piece, and survives being saved and resumed as the puzzle screen does it.
     */
    @Test
    public void everyShippedLayoutFillsItsGridAndResumes() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PuzzleStorageImpl storage = new PuzzleStorageImpl(app.mDaoSession);
        Gson gson = new Gson();
        for (int size : new int[]{6, 8, 16, 24, 36, 64, 120, 144, 208}) {
            Jigsaw jigsaw = gson.fromJson(storage.getPuzzleConfig(String.valueOf(size)), Jigsaw.class);
            assertEquals(size, jigsaw.getNumberOfPieces());
            assertEquals(size, jigsaw.getGrid().length * jigsaw.getGrid()[0].length);
            assertGridHoldsPieces(jigsaw);
            List<String> masks = Arrays.asList(app.getAssets().list(String.valueOf(size)));
            assertEquals(size, masks.size());
            // Masks are numbered from 1 with four digits, so for size 6 the last mask is
            // mask_0006.png.
            assertTrue(masks.contains(String.format("mask_%04d.png", size)));
            // A freshly loaded layout has no piece placed yet.
            assertFalse(jigsaw.hasStarted());

            // Placing a single piece is enough for the resumed copy to count as started.
            jigsaw.getPieces().get(size - 1).setPositionInView(new GeometryHelper.Point(40, 50));
            // The JSON round trip mirrors saving the game and resuming it.
            Jigsaw resumed = gson.fromJson(gson.toJson(jigsaw), Jigsaw.class);
            assertTrue(resumed.hasStarted());
            assertEquals(size, resumed.getNumberOfPieces());
            assertEquals(50, resumed.getPieces().get(size - 1).getPositionInView().y);
            // After parsing, the grid must again point at the same piece objects as the piece
            // list.
            assertGridHoldsPieces(resumed);
        }
    }

    /**
     * Each piece must sit in the cell named by its own location, indexed row y then column x;
     * assertSame demands the same object, not an equal one.
     */
    private static void assertGridHoldsPieces(Jigsaw jigsaw) {
        for (Piece piece : jigsaw.getPieces()) {
            assertSame(piece, jigsaw.getGrid()[piece.getLocationInGrid().y][piece.getLocationInGrid().x]);
        }
    }
}
