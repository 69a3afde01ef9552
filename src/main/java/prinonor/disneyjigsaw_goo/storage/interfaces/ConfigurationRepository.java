package prinonor.disneyjigsaw_goo.storage.interfaces;

import prinonor.disneyjigsaw_goo.models.ConfigurationHolder;

public interface ConfigurationRepository {


    /**
     * Callback set for loading configuration items.
     */
    interface ConfigurationItemsCallback {

        /**
         * Fires after items have been loaded.
         *
         * @param configurationHolder the new items, can be null
         */
        void onConfigurationItemsLoaded(ConfigurationHolder configurationHolder);

    }

    String BROADCAST_CONFIG_STATUS = "BROADCAST_CONFIG_STATUS";
    String EXTRA_CONFIG_INDEX_FETCH = "EXTRA_CONFIG_INDEX_FETCH";
    String EXTRA_CONFIG_LANG_FETCH = "EXTRA_CONFIG_LANG_FETCH";
    String EXTRA_CONFIG_CATALOG_FETCH = "EXTRA_CONFIG_CATALOG_FETCH";

    void setupWithLocalConfig();
    void setupWithRemoteConfig();
 }
