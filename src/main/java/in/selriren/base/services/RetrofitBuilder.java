/*
 * Builds Retrofit instances against WebRequestService.BASE_SERVICE_URL, with one timeout for
 * connect, read and write. Callbacks are delivered on the main thread, so they can touch views
 * directly.
 */
package in.selriren.base.services;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import in.selriren.base.WebRequestService;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitBuilder {

    /**
     * Creates a new OkHttpClient and Retrofit on every call, with nothing cached. A timeout of 30
     * lets each of the three phases take up to 30 seconds.
     */
    public static Retrofit getClient(int timeoutSeconds, boolean flag) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // The converter order matters: the scalars factory claims String and primitive bodies
        // first, and Gson handles the rest. Posting through a main-looper Handler is what makes
        // enqueue callbacks run on the UI thread.
        return new Retrofit.Builder()
                .baseUrl(WebRequestService.BASE_SERVICE_URL)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
