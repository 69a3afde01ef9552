package prinonor.disneyjigsaw_goo.iab;

/**
 * Thrown by the synchronous IabHelper calls when the billing service reports a failure.
 */
public class IabException extends Exception {
    public IabException(IabResult result) {
        super(result.getMessage());
    }
}
