/*
 * Mutable pair of public integer coordinates, both starting at zero.
 */
package prinonor.disneyjigsaw_goo.models;

public class ConversionPiece {
    public int posnX;
    public int posnY;

}
