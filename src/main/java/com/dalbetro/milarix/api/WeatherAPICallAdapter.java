/*
 * Builds Retrofit 1 clients for the weather API on top of OkHttp, using 20-second connect and read
 * timeouts, a 10 MiB disk cache in the app cache's "http" folder, and a Gson converter.
 * getInstance lazily creates one shared adapter aimed at the v3 path. getClient builds a fresh
 * client on every call, takes its base URL from WeatherEndpoint, and uses a network interceptor to
 * mark responses cacheable for 600 seconds. Both paths read the application context through
 * SLApplication, so that context must exist before either is used.
 */
package com.dalbetro.milarix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalbetro.milarix.util.SLApplication;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class WeatherAPICallAdapter {
    private static WeatherAPICallAdapter mInstance;

    //Retro fit items
    public RestAdapter restAdapter;
    /**
     * Retrofit-generated implementation of WeatherEndPointInterface, bound to the v3 endpoint set
     * in the constructor.
     */
    public WeatherEndPointInterface apiService;

    //OkHttpCache items
    private static long SIZE_OF_CACHE = 10 * 1024 * 1024;

    private WeatherAPICallAdapter() {
        //set up okhttp cache
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(20, TimeUnit.SECONDS);
        httpClient.setReadTimeout(20, TimeUnit.SECONDS);

        //set up disk cache directory
        File cacheDirectory = new File(SLApplication.getAppContext().getCacheDir(), "http");
        Cache cache = new Cache(cacheDirectory, SIZE_OF_CACHE);
        httpClient.setCache(cache);

        //setup gson
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Replaces Gson's default exclusions, so final fields are skipped as well as static and
        // transient ones when JSON is read or written.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = gsonBuilder.create();

        // Create a REST adapter which points to the weather API v3 endpoint.
        restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint("https://api.weather.com/v3")
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Weather API"))
                .build();

        // Create an instance of our Weather API interface.
        apiService = restAdapter.create(WeatherEndPointInterface.class);
    }

    /**
     * Creates the adapter on the first call and returns that same instance on every later call.
     */
    public static WeatherAPICallAdapter getInstance() {
        if (mInstance == null)
            mInstance = new WeatherAPICallAdapter();
        return mInstance;
    }

    private final static Interceptor mCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Runs the request first, then rewrites the response's Cache-Control header. OkHttp's
            // cache may then reuse a stored response for up to 600 seconds (ten minutes), whatever
            // the server sent.
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 600)
                    .build();
        }
    };

    public static WeatherEndPointInterface getClient(boolean isV1) {
        //set up okhttp cache
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(20, TimeUnit.SECONDS);
        httpClient.setReadTimeout(20, TimeUnit.SECONDS);

        //set up disk cache directory
        File cacheDirectory = new File(SLApplication.getAppContext().getCacheDir(), "http");
        Cache cache = new Cache(cacheDirectory, SIZE_OF_CACHE);
        httpClient.setCache(cache);

        //Add cache control
        httpClient.networkInterceptors().add(mCacheControlInterceptor);

        //setup gson
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = gsonBuilder.create();

        // Create a REST adapter which points to the v1 or v3 weather API endpoint.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(new WeatherEndpoint(isV1))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Weather API"))
                .setClient(new OkClient(httpClient))
                .build();

        // Create an instance of our Weather API interface.
        return restAdapter.create(WeatherEndPointInterface.class);
    }

}
