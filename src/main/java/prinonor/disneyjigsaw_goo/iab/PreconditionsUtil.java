package prinonor.disneyjigsaw_goo.iab;

/**
 * Argument checks: checkNotNull rejects null with a NullPointerException and otherwise returns
 * the reference unchanged.
 */
public final class PreconditionsUtil {

    private PreconditionsUtil() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
