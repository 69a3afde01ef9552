package prinonor.disneyjigsaw_goo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleAlpha";
    public static final int VERSION_CODE = 84;
    public static final String VERSION_NAME = "";

    public static final boolean DEBUG = false;
}
