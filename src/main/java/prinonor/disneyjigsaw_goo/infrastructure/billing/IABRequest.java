/*
 * Describes an in-app billing request: whether it is a purchase or a query action, which product
 * ids it covers, and callbacks for each found product and each verification status.
 */
package prinonor.disneyjigsaw_goo.infrastructure.billing;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.infrastructure.billing.verify.PurchaseStatus;

import java.util.List;

public interface IABRequest {
    int IAB_ACTION_PURCHASE = 0;
    int IAB_ACTION_QUERY = 1;

    int getIABAction();

    List<String> getProductIds();

    void onProductFound(Product product);

    void onProductVerificationStatus(String productId, PurchaseStatus status);
}
