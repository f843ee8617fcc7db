/*
 * Wraps the in-app billing AIDL service IInAppBillingService at API version 3 for this package,
 * plus static helpers that keep purchase state in SLPREFS. Callers must call bindService(Activity)
 * first. mService is set only when the connection callback fires, and until then every query logs
 * an error and does nothing. Each query writes its arguments into the one shared
 * PurchaseServicesPayload and starts an AsyncTask: doInBackground makes the remote call, and
 * onPostExecute, on the UI thread, reports success for RESPONSE_CODE 0 and failure otherwise,
 * using -1 when there is no result at all. Results go to the callback set with addCallback if
 * there is one, otherwise to the callback passed with the call.
 */
package com.dalbetro.milarix.util.iap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.dalbetro.milarix.models.Purchase;
import com.dalbetro.milarix.util.SLApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles working with the IAP systems
 */
public class PurchasesUtil {

    public static final String AD_REMOVAL_IAP_CODE = "com_scoutlookweather_ad_free_yearly_1";
    public static final String REPORT_ALL_IAP_CODE = "com_scoutlookweather_report_all_monthly";

    private static final String TAG = "PurchasesUtil";

    /**
     * Every local key starts with the save prefix; date and auto-show keys add their own prefix
     * before the code, so the three kinds of entry for one code never share a key.
     */
    private static final String LOCAL_PURCHASE_SAVE_PREFIX = "IAP_1_";
    private static final String LOCAL_PURCHASE_AUTO_SHOW_PREFIX = "AUTO_SHOW_1_";
    private static final String LOCAL_PURCHASE_DATE_PREFIX = "DATE_1_";

    private static final String SERVICE_NULL_ERROR_MESSAGE = "You must call bindService(Activity) prior to called ";

    /**
     * Set by mServiceConn when the billing service binds and cleared when it disconnects; while it
     * is null, no query is started.
     */
    private IInAppBillingService mService;

    /**
     * When set, it receives the results of every task in place of any per-call callback.
     */
    private Callback mCallback;

    /**
     * Shared by all tasks and passed by reference, so each task reads whatever fields are set when
     * its background work runs.
     */
    private PurchaseServicesPayload mServicePayload;

    /**
     * Fixes the API version at 3 and the package name for every call; purchase type, SKU, SKU list
     * and developer payload are set per call.
     */
    public PurchasesUtil(Activity activity) {
        mServicePayload = new PurchaseServicesPayload();
        mServicePayload.setIapVersion(3);
        mServicePayload.setPackageName(activity.getPackageName());
    }

    /**
     * Binding is asynchronous: mService stays null until onServiceConnected runs, so a query made
     * right after bindService is dropped with a log entry.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * T depends on the task: a purchase JSONObject or null for a purchase lookup, the Integer code
     * for consumption, the DETAILS_LIST strings for SKU details, and the whole Bundle for a buy
     * intent.
     */
    public interface Callback<T> {
        public void success(T data, int responseCode);
        public void failure(int responseCode);
    }

    public void consumePurchase(String purchaseToken) {
        if (mService != null) {
            // No per-call callback is passed, so only a callback set with addCallback hears the
            // outcome.
            new AsyncServiceConsumePurchase(null, purchaseToken).execute(mServicePayload);
        }
        else {
            Log.e(TAG, SERVICE_NULL_ERROR_MESSAGE + "getPurchases(...)");
        }
    }

    /**
     * Checks whether the owned items of the given type include mSKU; success carries the matching
     * purchase JSON, or null when it is not owned.
     */
    public void getPurchaseInfo(final PurchaseTypeEnum purchaseTypeEnum, final String mSKU, final Callback callBack) {
        if (mService != null) {
            mServicePayload.setPurchaseType(purchaseTypeEnum);
            mServicePayload.setCurrentSku(mSKU);
            new AsyncServiceGetPurchase(callBack, mSKU).execute(mServicePayload);
        }
        else {
            Log.e(TAG, SERVICE_NULL_ERROR_MESSAGE + "getPurchases(...)");
        }
    }

    public void addCallback(Callback callback) {
        // Only one callback is held, and adding a new one replaces the previous one.
        mCallback = callback;
    }

    public void removeCallback(Callback callback) {
        // Clears the held callback whatever argument is passed.
        mCallback = null;
    }

    public void bindService(Activity activity) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The intent is limited to the com.android.vending package; BIND_AUTO_CREATE starts the
        // billing service if it is not running.
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Activity activity) {
        // Skipped while mService is null, meaning no connection has completed or the service has
        // disconnected.
        if (mService != null) {
            activity.unbindService(mServiceConn);
        }
    }

    public void getSkuDetails(final PurchaseTypeEnum purchaseTypeEnum, final ArrayList<String> SKUs) {
        getSkuDetails(purchaseTypeEnum, SKUs, null);
    }

    /**
     * This returns whether the service is bound
     */
    public boolean getSkuDetails(final PurchaseTypeEnum purchaseTypeEnum, final ArrayList<String> SKUs, Callback skuCallback) {
        // True only means the task was started; the details arrive later through a callback.
        if (mService != null) {
            mServicePayload.setPurchaseType(purchaseTypeEnum);
            mServicePayload.setQuerySkus(SKUs);
            new AsyncServiceGetDetails(skuCallback).execute(mServicePayload);
            return true;
        }
        else {
            Log.e(TAG, SERVICE_NULL_ERROR_MESSAGE + "getSkuDetails(...)");
            return false;
        }
    }

    public void getBuyIntent(final PurchaseTypeEnum purchaseTypeEnum, final String SKU, final String developerPayload) {
        getBuyIntent(purchaseTypeEnum, SKU, developerPayload, null);
    }

    /**
     * The developer payload is sent with the request; on success the callback receives the whole
     * response Bundle.
     */
    public void getBuyIntent(final PurchaseTypeEnum purchaseTypeEnum, final String mSKU, final String developerPayload, Callback intentCallback) {
        if (mService != null) {
            mServicePayload.setPurchaseType(purchaseTypeEnum);
            mServicePayload.setCurrentSku(mSKU);
            mServicePayload.setDeveloperPayload(developerPayload);
            new AsyncServiceGetBuyIntent(intentCallback).execute(mServicePayload);
        }
        else {
            Log.e(TAG, SERVICE_NULL_ERROR_MESSAGE + "getBuyIntent(...)");
        }
    }

    /**
     * Stores the purchase as Gson JSON under the save prefix plus its code; commit() writes
     * synchronously and returns whether the write succeeded.
     */
    public static boolean savePurchaseLocally(Purchase purchase) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String stringContainer = gson.toJson(purchase);
        editor.putString(LOCAL_PURCHASE_SAVE_PREFIX + purchase.code, stringContainer);
        return editor.commit();
    }

    /**
     * Reads back the JSON that savePurchaseLocally wrote for the same code.
     */
    public static Purchase retrievePurchaseLocally(String code) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        Gson gson = new Gson();
        String jsonData = prefs.getString(LOCAL_PURCHASE_SAVE_PREFIX+code, "");
        return gson.fromJson(jsonData, Purchase.class);
    }

    /**
     * Stores the current time in whole seconds since the epoch; getHoursSinceLastDialog reads it
     * back.
     */
    public static boolean setDateLastDialog(String code) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long seconds = System.currentTimeMillis() / 1000L;
        editor.putLong(LOCAL_PURCHASE_SAVE_PREFIX + LOCAL_PURCHASE_DATE_PREFIX+code, seconds);
        return editor.commit();
    }

    /**
     * Stores the flag under the auto-show key for the code; getDontAutoShowDialogState returns
     * false for a code that was never set.
     */
    public static boolean setDontAutoShowDialogState(String code, boolean dontShow) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long seconds = System.currentTimeMillis() / 1000L;
        editor.putBoolean(LOCAL_PURCHASE_SAVE_PREFIX + LOCAL_PURCHASE_AUTO_SHOW_PREFIX + code, dontShow);
        return editor.commit();
    }

    public static boolean getDontAutoShowDialogState(String code) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        return prefs.getBoolean(LOCAL_PURCHASE_SAVE_PREFIX + LOCAL_PURCHASE_AUTO_SHOW_PREFIX + code, false);
    }

    /**
     * Whole hours, rounded down: a dialog last recorded 5400 s ago gives 1. If nothing was
     * recorded, lastTime is 0 and the result counts hours since the epoch, a very large number.
     */
    public static long getHoursSinceLastDialog(String code) {
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", 0);
        long lastTime = prefs.getLong(LOCAL_PURCHASE_SAVE_PREFIX + LOCAL_PURCHASE_DATE_PREFIX+code, 0);
        long nowTime = System.currentTimeMillis() / 1000L;
        return (nowTime - lastTime) / 3600L;
    }

    /**
     * Fetches the owned items of the payload's purchase type, passing a null continuation token,
     * which asks for the first page of results.
     */
    private class AsyncServiceGetPurchase extends AsyncTask<PurchaseServicesPayload, Integer, Bundle> {
        private Callback callBack;
        private String sku;

        public AsyncServiceGetPurchase(Callback callBack, String sku) {
            this.callBack = callBack;
            this.sku = sku;
        }

        @Override
        protected Bundle doInBackground(PurchaseServicesPayload... params) {
            // Tasks are always started with the one shared payload; any other argument count
            // returns null, which is reported as failure -1.
            if (params.length != 1) {
                return null;
            }
            PurchaseServicesPayload servicesPayload = params[0];
            Bundle ownedItems = null;
            try {
                ownedItems =  mService.getPurchases(servicesPayload.getIapVersion(), servicesPayload.getPackageName(),
                        servicesPayload.getPurchaseType().toString(), null);
            } catch (RemoteException e) {
                // After a RemoteException the result stays null, which onPostExecute reports as
                // failure -1.
                e.printStackTrace();
            }
            return ownedItems;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            int response;
            boolean success = false;
            if (bundle != null) {
                response = bundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    success = true;
                }
            }
            else {
                // -1 marks that no bundle came back at all.
                response = -1;
            }

            if (success) {
                ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                JSONObject purchaseMatch = null;
                // Each entry is a purchase JSON string. Entries that fail to parse are skipped,
                // and if several match the SKU, the last one wins.
                for (String purchase : purchaseDataList) {
                    JSONObject purchaseObject = null;
                    String purchaseSku = null;

                    try {
                        purchaseObject = new JSONObject(purchase);
                        purchaseSku = purchaseObject.getString("productId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (purchaseSku != null && purchaseSku.equals(sku)) {
                        purchaseMatch = purchaseObject;
                    }
                }
                // A callback set with addCallback takes precedence over the per-call one; only one
                // of them is called.
                if (mCallback != null) {
                    mCallback.success(purchaseMatch, response);
                } else if (callBack != null) {
                    callBack.success(purchaseMatch, response);
                }
            }
            else {
                if (mCallback != null) {
                    mCallback.failure(response);
                } else if (callBack != null) {
                    callBack.failure(response);
                }
            }
        }
    }

    /**
     * Consumes a purchase by its token; the remote call returns the response code directly, not a
     * bundle.
     */
    private class AsyncServiceConsumePurchase extends AsyncTask<PurchaseServicesPayload, Integer, Integer> {
        private Callback callBack;
        private String token;

        public AsyncServiceConsumePurchase(Callback callBack, String purchaseToken) {
            this.callBack = callBack;
            this.token = purchaseToken;
        }

        @Override
        protected Integer doInBackground(PurchaseServicesPayload... params) {
            if (params.length != 1) {
                return null;
            }
            PurchaseServicesPayload servicesPayload = params[0];
            // Starts at -1 so that a RemoteException is reported as failure -1.
            Integer response = -1;
            try {
                response = mService.consumePurchase(servicesPayload.getIapVersion(), servicesPayload.getPackageName(), token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            boolean success = false;
            if (response != null) {
                if (response == 0) {
                    success = true;
                }
            }
            else {
                response = -1;
            }

            if (success) {
                if (mCallback != null) {
                    // On success both arguments carry the same code, 0.
                    mCallback.success(response, response);
                } else if (callBack != null) {
                    callBack.success(response, response);
                }
            }
            else {
                if (mCallback != null) {
                    mCallback.failure(response);
                } else if (callBack != null) {
                    callBack.failure(response);
                }
            }
        }
    }

    /**
     * Asks for details of the payload's SKU list; DETAILS_LIST is read only when the code is 0, so
     * a failure never carries details.
     */
    private class AsyncServiceGetDetails extends AsyncTask<PurchaseServicesPayload, Integer, Bundle> {
        private Callback callBack;

        public AsyncServiceGetDetails(Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Bundle doInBackground(PurchaseServicesPayload... params) {
            if (params.length != 1) {
                return null;
            }
            PurchaseServicesPayload servicesPayload = params[0];
            Bundle detailItems = null;
            try {
                detailItems =  mService.getSkuDetails(servicesPayload.getIapVersion(), servicesPayload.getPackageName(),
                        servicesPayload.getPurchaseType().toString(), servicesPayload.getQuerySkus());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return detailItems;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            int response;
            boolean success = false;
            ArrayList<String> details = null;
            if (bundle != null) {
                response = bundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    success = true;
                    details = bundle.getStringArrayList("DETAILS_LIST");
                }
            }
            else {
                response = -1;
            }

            if (success) {
                if (mCallback != null) {
                    mCallback.success(details, response);
                } else if (callBack != null) {
                    callBack.success(details, response);
                }
            }
            else {
                if (mCallback != null) {
                    mCallback.failure(response);
                } else if (callBack != null) {
                    callBack.failure(response);
                }
            }
        }
    }

    /**
     * Asks the service to start a purchase of the current SKU; on success the callback receives
     * the whole response Bundle.
     */
    private class AsyncServiceGetBuyIntent extends AsyncTask<PurchaseServicesPayload, Integer, Bundle> {
        private Callback callBack;

        public AsyncServiceGetBuyIntent(Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Bundle doInBackground(PurchaseServicesPayload... params) {
            if (params.length != 1) {
                return null;
            }
            PurchaseServicesPayload servicesPayload = params[0];
            Bundle buyIntentBundle = null;
            try {
                // Arguments follow the order of the service interface: version, package, SKU,
                // type, developer payload.
                buyIntentBundle =  mService.getBuyIntent(servicesPayload.getIapVersion(), servicesPayload.getPackageName(),
                        servicesPayload.getCurrentSku(), servicesPayload.getPurchaseType().toString(), servicesPayload.getDeveloperPayload());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return buyIntentBundle;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            int response;
            boolean success = false;
            if (bundle != null) {
                response = bundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    success = true;
                }
            }
            else {
                response = -1;
            }

            if (success) {
                if (mCallback != null) {
                    mCallback.success(bundle, response);
                } else if (callBack != null) {
                    callBack.success(bundle, response);
                }
            }
            else {
                if (mCallback != null) {
                    mCallback.failure(response);
                } else if (callBack != null) {
                    callBack.failure(response);
                }
            }
        }
    }
}
