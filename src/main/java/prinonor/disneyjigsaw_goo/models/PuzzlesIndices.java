/*
 * Wraps a list of PuzzleIndex entries with a map keyed by pack id for direct lookup, and collects
 * the zero-padded puzzle ids belonging to a pack.
 */
package prinonor.disneyjigsaw_goo.models;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzlesIndices {
    private List<PuzzleIndex> mPuzzleIndices;
    /**
     * With duplicate pack ids the map keeps the last entry in list order, so getPuzzleIndexBy
     * returns one entry per pack while the list keeps all of them.
     */
    private Map<String, PuzzleIndex> mIndicesMap;

    /**
     * The list is stored by reference, not copied, so later additions to it reach
     * getAllPuzzleIdsForPack but not the map.
     */
    public PuzzlesIndices(List<PuzzleIndex> puzzleIndices) {
        mPuzzleIndices = puzzleIndices;
        mIndicesMap = new HashMap<>();
        for (PuzzleIndex puzzleIndex : mPuzzleIndices) {
            mIndicesMap.put(puzzleIndex.getPuzzlePackID(), puzzleIndex);
        }
    }

    public List<PuzzleIndex> getPuzzleIndex() {
        return mPuzzleIndices;
    }

    public PuzzleIndex getPuzzleIndexBy(String puzzlePackId) {
        return mIndicesMap.get(puzzlePackId);
    }

    public List<String> getAllPuzzleIdsForPack(String puzzlePackId) {
        List<String> allPuzzleIds = new ArrayList<>();
        for (PuzzleIndex puzzleIndex : mPuzzleIndices) {
            // A null puzzlePackId throws here. Entries whose pack id is null never match.
            if (puzzlePackId.equals(puzzleIndex.getPuzzlePackID())) {
                String puzzleId = puzzleIndex.getPuzzleID();
                // Parses the id and pads it to five digits, for example "42" becomes "00042"; a
                // non-numeric or null id throws NumberFormatException, and ids longer than five
                // digits stay unpadded.
                String formattedPuzzleId = String.format("%05d", Integer.valueOf(puzzleId));
                allPuzzleIds.add(formattedPuzzleId);
            }
        }
        // Order follows the list; an unknown pack gives an empty list.
        return allPuzzleIds;
    }
}
