/*
 * Describes an in-app purchase item as sent by the server, with its owned, expired and trial flags
 * kept as 0/1 integers and exposed as booleans. It is a plain object, not a stored table.
 * getPurchases downloads the items for the "android" platform and stores the response etag. It
 * then saves each item through PurchasesUtil and logs whether each save worked, before handing the
 * list to an optional callback.
 */
package com.dalbetro.milarix.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.iap.PurchasesUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class Purchase {

    public int id;
    public String code;
    public String name;
    public String description;
    public String type;
    public String price;
    /**
     * Sent to the server as the platform filter; getPurchases reads it from a new instance.
     */
    public String platform = "android";
    @SerializedName("hours_to_expiration")
    public int hoursToExpiration;
    @SerializedName("purchase_duration")
    public int purchaseDuration;
    @SerializedName("trial_duration")
    public int trialDuration;
    /**
     * A flag counts as true only when it is 1; any other value, including the default 0, is false.
     */
    private int owned;
    private int expired;
    private int on_trial;
    @SerializedName("expiration_at")
    public String expirationAt;

    public String android_receipt;

    public Purchase() {

    }

    public boolean isOwned() {
        return owned == 1;
    }

    public void setOwned(int i) {
        owned = i;
    }

    public boolean isExpired() {
        return expired == 1;
    }

    public void setExpired(int i) {
        expired = i;
    }

    public boolean isOnTrial() {
        return on_trial == 1;
    }

    public boolean isAvailable() {
        // For example, owned=1 with expired=0 is available, while on_trial=1 with expired=1 is
        // not.
        return isExpired() == false && (isOwned() || isOnTrial());
    }

    /**
     * The callback is a raw type and may be null; both success and failure check for that. The
     * stored etag is sent as it is, or "" when none is saved.
     */
    public static void getPurchases(final Callback callback) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);

        RestAdapterSingleton.getInstance().apiService.getAllPurchaseItems(prefs.getString("purchases_etag", ""),
                new Purchase().platform, new Callback<List<Purchase>>() {
                    @Override
                    public void success(List<Purchase> purchases, Response response) {
                        for (final Header h : response.getHeaders()) {
                            if (h.getName().toLowerCase().equals("etag")) {
                                // save the etag.
                                SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("purchases_etag", h.getValue());
                                editor.apply();
                                break;
                            }
                        } // for

                        for (Purchase p : purchases) {
                            // The result of each save is only logged: a failed save does not stop
                            // the others or change what the callback receives.
                            boolean value = PurchasesUtil.savePurchaseLocally(p);

                            if (value) {
                                android.util.Log.w("Purchase Save", "savePurchaseLocally successful for: " + p.code);
                            } else {
                                android.util.Log.w("Purchase Save", "savePurchaseLocally failed for: " + p.code);
                            }
                        }

                        // success callback
                        if (callback != null) {
                            callback.success(purchases, response);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
    }

}
