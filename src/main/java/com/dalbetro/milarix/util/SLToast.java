/*
 * Shows Snackbar messages anchored to a given view: one-shot success and error messages, plus one
 * indefinite progress message kept in a static field. Every entry point first hides the soft
 * keyboard. All except showProgress also dismiss the current progress Snackbar, so a result
 * message takes its place. Snackbars are shown through View.post, which queues the work on the
 * view's UI message queue instead of running it inline. The Retrofit overload turns an error
 * response body into text and hands it to the string overload.
 */
package com.dalbetro.milarix.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalbetro.milarix.R;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * General utility class for displaying informative messages to the user
 */
public class SLToast {

    /**
     * Shared by all callers and views. showProgress replaces it and dismissProgress dismisses it
     * but never sets it back to null, so it keeps pointing at the last progress Snackbar built.
     */
    private static Snackbar progressSnackbar;

    /**
     * Acts only when the view's context is an Activity, because ActivityUtils.hideKeyboard takes
     * an Activity; a null view or any other context does nothing.
     */
    private static void hideKeyboard(View v) {
        if (v != null && v.getContext() instanceof Activity) {
            ActivityUtils.hideKeyboard((Activity) v.getContext());
        }
    }

    public static void showSuccess(final View v, final String message) {
        if (v != null) {
            hideKeyboard(v);
            dismissProgress();

            // Building and showing happen later on the view's queue, so the message appears before
            // the 300 ms delayed progress dismissal has run.
            v.post(new Runnable() {
                @Override
                public void run() {
                    Snackbar sb = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
                    ViewGroup snackbarView = (ViewGroup) sb.getView();
                    snackbarView.setBackgroundColor(v.getContext().getResources().getColor(R.color.primary));
                    sb.show();
                }
            });
        }
    }

    public static void showError(final View v, final String message) {
        hideKeyboard(v);
        dismissProgress();

        v.post(new Runnable() {
            @Override
            public void run() {
                // Snackbar.make throws IllegalArgumentException when it finds no suitable parent
                // for the view; that error is swallowed and no message appears.
                try {
                    Snackbar sb = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
                    ViewGroup snackbarView = (ViewGroup) sb.getView();
                    snackbarView.setBackgroundColor(v.getContext().getResources().getColor(R.color.primary));
                    sb.show();
                } catch (IllegalArgumentException e) { }
            }
        });
    }

    /**
     * Only errors with a response body produce a message. Errors without a response, or with an
     * empty body, just hide the keyboard and dismiss progress. The body is cast to TypedByteArray
     * and decoded with the platform default charset.
     */
    public static void showError(View v, RetrofitError error) {
        hideKeyboard(v);
        dismissProgress();

        if (error != null) {
            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                String message = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                if (message.length() > 0) {
                    showError(v, message);
                }
            }
        }
    }

    public static void showProgress(final View v, final String message) {
        if (v != null && v.getContext() != null) {
            hideKeyboard(v);
            // Only one progress Snackbar is visible at a time; while one is showing, a new call is
            // ignored and its message never appears.
            if (progressSnackbar != null && progressSnackbar.isShown()) {
                return;
            }

            try {
                // LENGTH_INDEFINITE keeps it up until dismissProgress runs. The Snackbar is built
                // at once but shown through post, so isShown() can still be false for a moment
                // after this call.
                progressSnackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE);
                ViewGroup snackbarView = (ViewGroup) progressSnackbar.getView();
                snackbarView.setBackgroundColor(v.getContext().getResources().getColor(R.color.primary));
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        progressSnackbar.show();
                    }
                });
            } catch (WindowManager.BadTokenException | IllegalArgumentException e) {}
        }
    }

    public static void dismissProgress() {
        if (progressSnackbar != null) {
            try {
                // The Runnable reads the static field when it runs, 300 ms later, so if
                // showProgress replaced the Snackbar in between, the newer one is the one
                // dismissed.
                progressSnackbar.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressSnackbar.dismiss();
                    }
                }, 300);
            } catch (IllegalArgumentException e) {}
        }
    }
}
