package com.dalbetro.milarix.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.reportall.ReportAllResult;
import com.dalbetro.milarix.models.reportall.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Manager for report all. Currently it is only used to grab
 * parcel data via its point api.
 */
public class ReportAllManager {

    private static final String REPORT_ALL_TOKEN_EXPIRATION = "report_all_token_expiration";
    private static final String REPORT_ALL_TOKEN = "report_all_token";

    /**
     * Get the report all token we have saved or null if there isn't any
     * @param context current application context
     * @return the report all token or null if there is none
     */
    public static String getToken(Context context) {
        // Token and expiry live in the private "SLPREFS" file, the same one fetchToken writes.
        SharedPreferences sharedPrefs = context.getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
        return sharedPrefs.getString(REPORT_ALL_TOKEN, null);
    }

    /**
     * Checks to see if we have have a valid token
     * @param context current application context
     * @return true if we have a valid token, otherwise false
     */
    public static boolean hasValidToken(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
        // Expiry is in seconds since the epoch; 0 means none and is also the default when absent.
        Long expirationDate = sharedPrefs.getLong(REPORT_ALL_TOKEN_EXPIRATION, 0);

        // Valid only with a stored token, a nonzero expiry, and that expiry still later than now
        // in seconds.
        return !(sharedPrefs.getString(REPORT_ALL_TOKEN, null) == null || expirationDate == 0)
                && expirationDate > (System.currentTimeMillis() / 1000);
    }

    /**
     * Fetch a report all API token
     * @param context current application context
     * @param callback callback that returns the token with the http response,
     *                 or a failure with the retrofit error
     */
    public static void fetchToken(final Context context, final Callback<Token> callback) {
        // Requests a 30-day token: 2592000 s = 30 * 24 * 3600. Computed before the call, so the
        // saved expiry counts from request time.
        final long expirationDate = (System.currentTimeMillis() / 1000) + 2592000;
        ReportAllAdapterSingleton.getInstance(). apiService.getToken(context.getString(R.string.report_all_key), expirationDate, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                sharedPreferences.putString(REPORT_ALL_TOKEN, token.token);
                sharedPreferences.putLong(REPORT_ALL_TOKEN_EXPIRATION, expirationDate);
                sharedPreferences.apply();

                // callback may be null; the saved token is then the only result.
                if (callback != null)
                    callback.success(token, response);
            }

            @Override
            public void failure(RetrofitError error) {
                SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                // Clearing token and expiry makes hasValidToken false, so the next fetchParcels
                // asks for a new token.
                sharedPreferences.putString(REPORT_ALL_TOKEN, null);
                sharedPreferences.putLong(REPORT_ALL_TOKEN_EXPIRATION, 0);
                sharedPreferences.apply();

                if (callback != null)
                    callback.failure(error);
            }
        });
    }

    /**
     * Fetches parcel data from the report all API
     * @param context the current application context
     * @param lat      the latitude for the search
     * @param lon      the longitude for the search
     * @param callback the callback with the returned result from the call or the failure
     */
    public static void fetchParcels(final Context context, final Double lat, final Double lon, final Callback<ReportAllResult> callback) {
        if (hasValidToken(context)) {
            // Well-known text puts longitude first, e.g. POINT(-93.1 45.0).
            String pointToSearch = "POINT(" + lon + " " + lat + ")";

            ReportAllAdapterSingleton.getInstance().apiService.getParcelTiles(pointToSearch, getToken(context), callback);
        } else {
            //fetch token if we don't have one
            fetchToken(context, new Callback<Token>() {
                @Override
                public void success(Token token, Response response) {
                    // Retries through fetchParcels, which rechecks hasValidToken against the token
                    // just saved.
                    fetchParcels(context, lat, lon, callback);
                }

                @Override
                public void failure(RetrofitError error) {
                    // No null check here, so fetchParcels needs a non-null callback.
                    callback.failure(error);
                }
            });
        }
    }
}
