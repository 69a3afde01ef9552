package prinonor.disneyjigsaw_goo.storage.cdn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import prinonor.disneyjigsaw_goo.storage.interfaces.CDNServerAPI;
import prinonor.disneyjigsaw_goo.utils.Encryptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * This class is its own OkHttp callback. onFailure and onResponse report through the _filePath and
 * _callback fields of the handler instance that getCDNItem makes for each request.
 */
public class CDNServerAPIImpl implements CDNServerAPI, Callback {
    private static OkHttpClient _client;
    private final Context _context;
    private String _filePath;
    private CDNItemCallback _callback;
    private final int _densityDpi;
    private final int _width;
    private final int _height;
    public final String prodCDNUrl = System.getProperty("cdn_url", "https://cdn.example/");

    public CDNServerAPIImpl(Context context) {
        this._context = context;

        // All instances share one client. Only the first instance builds it, with a 10 s connect
        // timeout and 30 s read and write timeouts.
        if (_client == null) {
            _client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }

        // Screen metrics are read once here and then used only to pick the image density variant.
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        this._densityDpi = display.densityDpi;
        this._width = display.widthPixels;
        this._height = display.heightPixels;
    }

    @Override
    public void getCDNItem(@NonNull String CDNFilePath, @NonNull CDNItemCallback callback) {
        String url = prodCDNUrl + CDNFilePath;
        // These are kept in the fields of a handler of this request alone, because enqueue
        // returns before the request completes.
        CDNServerAPIImpl handler = new CDNServerAPIImpl(_context);
        handler._filePath = CDNFilePath;
        handler._callback = callback;

        String cookie = Encryptor.retrieveDevCookie();
        Request request = new Request.Builder().header("cookie", cookie).url(url).build();
        _client.newCall(request).enqueue(handler);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Timber.e("Failed");
        Timber.e("URL %s, %s",_filePath, e.toString());
        _callback.onCDNItemFailed();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            _callback.onCDNItemLoaded(response, _filePath);
        } else {
            Timber.e("Failed %s", _filePath);
            Timber.e("Because : " + response.toString());
            _callback.onCDNItemFailed();
        }
        // The body is closed right after the callback returns, so onCDNItemLoaded must read the
        // response before it returns.
        response.body().close();
    }

    @Override
    public void getCDNItem(@NonNull String CDNFilePath, boolean searchBestImageDPI, @NonNull CDNItemCallback callback) {
        // When searchBestImageDPI is false, the path is requested unchanged.
        String newCDNFilePath = (searchBestImageDPI) ? correctUrlForImageDensity(CDNFilePath, _densityDpi, _width, _height) : CDNFilePath;
        getCDNItem(newCDNFilePath, callback);
    }

    /**
     * Method to correct URLs for their density based on File Name.
     *
     * @param imagePath the path on the CDN.
     * @param dpi       dpi of the device screen
     * @param width     width being worked on
     * @param height    height being worked one
     * @return the corrected path.
     */
    public static String correctUrlForImageDensity(String imagePath, int dpi, int width, int height) {

        // A null path, or one not ending in .jpg or .png, is returned unchanged.
        if (isImagePath(imagePath)) {
            boolean isHdpi = false;

            // At 480 dpi (XXHIGH) or above, the image is always _xxxhdpi. Example: a 420 dpi phone
            // at 1080x1920 gets _xxhdpi, and a 320 dpi tablet at 2560x1600 gets _xxxhdpi. Width
            // and height are compared as given, so the same tablet reported as 1600x2560 gets
            // _xxhdpi.
            if (dpi < DisplayMetrics.DENSITY_XXHIGH ){
                // Large screens with at least XHDPI density also get the high resolution images
                if (width > 1920 && height > 1200 && dpi >= DisplayMetrics.DENSITY_XHIGH) {
                    isHdpi = true;
                }
            } else {
                isHdpi = true;
            }

            if (isHdpi) {
                // replace changes every occurrence, not only the ending. For example, a.jpg.jpg
                // becomes a_xxxhdpi.jpg_xxxhdpi.jpg.
                imagePath = imagePath.replace(".jpg", "_xxxhdpi.jpg");
                imagePath = imagePath.replace(".png", "_xxxhdpi.png");
            } else {
                imagePath = imagePath.replace(".jpg", "_xxhdpi.jpg");
                imagePath = imagePath.replace(".png", "_xxhdpi.png");
            }
        }

        return imagePath;
    }

    private static boolean isImagePath(String filePath) {
        return (filePath != null) && (filePath.endsWith(".jpg") || filePath.endsWith(".png"));
    }
}
