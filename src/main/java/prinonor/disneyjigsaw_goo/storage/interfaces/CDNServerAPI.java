package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;

public interface CDNServerAPI {
    /**
     * returns a response based on a requested path
     *
     * @param CDNFilePath the file path
     * @param callback    callback for the request
     */
    void getCDNItem(@NonNull String CDNFilePath, @NonNull CDNItemCallback callback);

    /**
     * When searchBestImageDPI is true, a .jpg or .png path is rewritten to a screen-density
     * variant before it is fetched.
     */
    void getCDNItem(@NonNull String CDNFilePath, boolean searchBestImageDPI, @NonNull CDNItemCallback callback);
}
