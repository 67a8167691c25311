package api;

import android.os.Handler;
import android.os.Looper;

import com.cymelio.livetalkrandome.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the backend at Constant.SERVER_URL.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
