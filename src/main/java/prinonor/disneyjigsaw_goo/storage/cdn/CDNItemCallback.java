package prinonor.disneyjigsaw_goo.storage.cdn;

import okhttp3.Response;

/**
 * Exactly one of these two methods is called for each request sent through CDNServerAPIImpl.
 */
public interface CDNItemCallback {
    /**
     * Call this when we downloaded the CDN item.
     */
    void onCDNItemLoaded(Response response, String filePath);

    /**
     * Call this when we failed to download the CDN item.
     */
    void onCDNItemFailed();
}
