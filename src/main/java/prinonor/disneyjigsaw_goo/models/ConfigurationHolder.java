/*
 * Keeps four version strings from a configuration (app, language, index and catalog) alongside
 * three flags marking which of the language, index and catalog parts were updated. The constructor
 * sets only the versions, and each flag stays false until its setter is called.
 */
package prinonor.disneyjigsaw_goo.models;

/**
 * A holder to the configuration information.
 * It holds the details together with the information about which components of the configuration
 * were updated.
 */
public class ConfigurationHolder {
    /**
     * The latest app version has no matching update flag, unlike the other three versions.
     */
    private String latestAppVersion;
    private String lang_version;
    private String indexVersion;
    private String catalogVersion;

    /**
     * The flags are independent of the version fields: changing a version through its setter does
     * not touch its flag.
     */
    private boolean updatedLang;
    private boolean updatedIndex;
    private boolean updateCatalog;

    public ConfigurationHolder(String latestAppVersion, String lang_version, String indexVersion, String catalogVersion) {
        this.latestAppVersion = latestAppVersion;
        this.lang_version = lang_version;
        this.indexVersion = indexVersion;
        this.catalogVersion = catalogVersion;
    }

    public void setLatestAppVersion(String latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public void setLang_version(String lang_version) {
        this.lang_version = lang_version;
    }

    public void setIndexVersion(String indexVersion) {
        this.indexVersion = indexVersion;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public String getLang_version() {
        return lang_version;
    }

    public String getIndexVersion() {
        return indexVersion;
    }

    public String getCatalogVersion() {
        return catalogVersion;
    }

    public boolean isUpdatedLang() {
        return updatedLang;
    }

    public void setUpdatedLang(boolean updatedLang) {
        this.updatedLang = updatedLang;
    }

    public boolean isUpdatedIndex() {
        return updatedIndex;
    }

    public void setUpdatedIndex(boolean updatedIndex) {
        this.updatedIndex = updatedIndex;
    }

    public boolean isUpdateCatalog() {
        return updateCatalog;
    }

    public void setUpdateCatalog(boolean updateCatalog) {
        this.updateCatalog = updateCatalog;
    }
}
