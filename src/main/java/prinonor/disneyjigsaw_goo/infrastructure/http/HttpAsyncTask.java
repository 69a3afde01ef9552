/*
 * Runs a prepared OkHttp Call synchronously on an AsyncTask worker thread, then hands the response
 * body text to a handler on the main thread in onPostExecute.
 */
package prinonor.disneyjigsaw_goo.infrastructure.http;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Does an HTTP Request on a background worker thread, and sends the result to a main thread callback
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {

    public interface HttpTaskResponseHandler {
        public void onResult(String result);
    }

    private final HttpTaskResponseHandler mResponseHandler;
    private final Call mCall;

    public HttpAsyncTask(Call httpCall, HttpTaskResponseHandler responseHandler) {

        mResponseHandler = responseHandler;
        mCall = httpCall;
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseStr = null;

        try {
            // execute() blocks, which is why it runs in doInBackground; an OkHttp Call can be
            // executed only once, so each task instance serves one request.
            Response response = mCall.execute();
            ResponseBody body = response.body();
            // The body text is read whatever the HTTP status code; on an IOException the result
            // stays null, so the handler receives null rather than an error.
            responseStr = body.string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground returns.
        mResponseHandler.onResult(result);
    }
}
