package prinonor.disneyjigsaw_goo.infrastructure.billing.verify;

/**
 * Outcome of verifying a purchase, as reported by IABRequest.onProductVerificationStatus.
 */
public enum PurchaseStatus {
    VERIFIED, FAILED
}
