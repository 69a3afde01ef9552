/*
 * Read-only set of string ids tying one puzzle to its pack, category, franchise, background and
 * playlists. With no constructor or setter here, every field stays null unless set by reflection.
 */
package prinonor.disneyjigsaw_goo.models;

/**
 * model class handle the puzzle index list
 */
public class PuzzleIndexModel {

    private String puzzleID;
    private String puzzlePackID;
    private String  categoryID;
    private String franchiseID;
    private String gameScreenBG;
    private String musicPlaylistID;
    private String animPlaylistID;

    public String getPuzzleID() {
        return puzzleID;
    }

    public String getPuzzlePackID() {
        return puzzlePackID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getFranchiseID() {
        return franchiseID;
    }

    public String getGameScreenBG() {
        return gameScreenBG;
    }

    public String getMusicPlaylistID() {
        return musicPlaylistID;
    }

    public String getAnimPlaylistID() {
        return animPlaylistID;
    }
}
