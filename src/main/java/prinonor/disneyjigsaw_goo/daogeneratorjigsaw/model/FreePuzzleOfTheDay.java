/*
 * Holds one row of the free puzzle of the day table, an Integer FreePuzzleId and a PuzzleKey
 * string, both reference types so either may be null, which the DAO writes as SQL NULL.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

/**
 * Entity mapped to table "FREE_PUZZLE_OF_THE_DAY".
 */
public class FreePuzzleOfTheDay {

    private Integer FreePuzzleId;
    private String PuzzleKey;

    public FreePuzzleOfTheDay() {
    }

    public FreePuzzleOfTheDay(Integer FreePuzzleId) {
        this.FreePuzzleId = FreePuzzleId;
    }

    public FreePuzzleOfTheDay(Integer FreePuzzleId, String PuzzleKey) {
        this.FreePuzzleId = FreePuzzleId;
        this.PuzzleKey = PuzzleKey;
    }

    public Integer getFreePuzzleId() {
        return FreePuzzleId;
    }

    public void setFreePuzzleId(Integer FreePuzzleId) {
        this.FreePuzzleId = FreePuzzleId;
    }

    public String getPuzzleKey() {
        return PuzzleKey;
    }

    public void setPuzzleKey(String PuzzleKey) {
        this.PuzzleKey = PuzzleKey;
    }

}
