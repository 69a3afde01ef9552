/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package prinonor.disneyjigsaw_goo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="prinonor.disneyjigsaw_goo.permission.C2D_MESSAGE";
    }
}
