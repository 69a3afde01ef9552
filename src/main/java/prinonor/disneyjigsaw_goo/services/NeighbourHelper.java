/*
 * Declares how a puzzle piece's neighbours are registered, removed and looked up by direction, and
 * whether all its edges have snapped.
 */
package prinonor.disneyjigsaw_goo.services;

import prinonor.disneyjigsaw_goo.models.Piece;

import java.util.Map;

public interface NeighbourHelper {

    boolean allEdgesSnapped(Piece piece);

    void deRegisterNeighbours(Piece piece);

    Piece getNeighbour(Piece piece, int direction, boolean checkForInitialised);

    Map<Integer, Piece> getNeighbours(Piece piece);

    void registerNeighbours(Piece piece);
}
