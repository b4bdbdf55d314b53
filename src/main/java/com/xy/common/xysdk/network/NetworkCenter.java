/*
 * Lazily creates one shared OkHttp client and one Retrofit instance, and hands out Retrofit
 * service implementations. instance() builds the client first. The first createService call then
 * builds Retrofit on that client, with RxJava call adaptation and Gson conversion against
 * MAIN_URL.
 */
package com.xy.common.xysdk.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkCenter {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private String baseUrl = "";
    private static NetworkCenter instance;

    private NetworkCenter() {
    }

    private void initClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With level NONE the interceptor is attached but logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(NetworkConfig.DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(NetworkConfig.DEFAULT_READ_WRITE_TIME_OUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(interceptor)
                .build();
    }


    public static NetworkCenter instance() {
        if (null == instance) {
            instance = new NetworkCenter();
            // The client must exist before createService runs, because Retrofit is built with
            // httpClient.
            instance.initClient();
        }
        return instance;
    }


    public <T> T createService(Class<T> serviceClass) {

        // Retrofit is built once and reused, so the base URL fixed here applies to every service.
        if (retrofit == null) {
            baseUrl = NetworkConfig.MAIN_URL;
            retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
        return retrofit.create(serviceClass);
    }

}
