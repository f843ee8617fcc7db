/*
 * Keeps the signed-in user as an ActiveAndroid row plus a static in-memory cache. currentUser
 * fills that cache from the "user_id" preference, sets the global display unit, and starts a
 * download when nothing usable is stored. The download in retrieveUser writes the id preference,
 * the cache and the row. saveModel clears the cache, so the next currentUser call reloads the user
 * from the table, and every save also saves a primary Media row tied to the user.
 */
package com.dalbetro.milarix.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.util.D;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.Statics;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Table(name = "User", id = "client_id")
public class User extends SLModel {
    /**
     * Shared across the process; saveModel sets it back to null.
     */
    private static User currentUser;
    public ArrayList<Long> media_ids = new ArrayList<>();
    @Column(name = "id")
    public long id;
    @Column(name = "contact_book_id")
    public String contact_book_id;
    @Nullable
    @Column(name = "newsletter")
    public Boolean newsletter;
    @Column(name = "outfitter_code")
    public String outfitter_code;
    @Column(name = "first_name")
    public String first_name;
    @Column(name = "last_name")
    public String last_name;
    @Column(name = "email")
    public String email;
    /**
     * The password fields are not columns, so they are never written to the table.
     */
    public String password;
    public String password_confirmation;
    @Column(name = "postal_code")
    public String postal_code;
    @Column(name = "display_units_in")
    public String display_units_in;
    @Column(name = "ios_hunting_device_token")
    public String ios_hunting_device_token;
    @Column(name = "ios_fishing_device_token")
    public String ios_fishing_device_token;
    @Column(name = "android_hunting_device_token")
    public String android_hunting_device_token;
    @Column(name = "android_fishing_device_token")
    public String android_fishing_device_token;

    /**
     * Not a column; saveModel fills its references and saves it as a separate Media row.
     */
    public Media medium;

    public User() {
    }

    public User(String first_name, String last_name, String email, String password, String password_confirmation, String postal_code, boolean wantsNewsletter) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.password = password;
        this.password_confirmation = password_confirmation;
        this.postal_code = postal_code;
        this.newsletter = wantsNewsletter;
    }

    /**
     * With a callback and a known user it answers without a request. With a null callback it
     * always downloads. A failure is logged and handed to the callback.
     */
    public static void retrieveUser(final Callback<User> userCallback) {
        // If we have a callback and a current user, hand the current user over right away
        if (userCallback != null && currentUser() != null) {
            // The response is null on this path because no request was made.
            userCallback.success(currentUser, null);
        } else {
            // Otherwise download the user and store it as the current user
            RestAdapterSingleton.getInstance().apiService.getUser(new Callback<User>() {
                @Override
                public void success(final User user, final Response response) {
                    SharedPreferences.Editor editor = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                    editor.putLong("user_id", user.id);
                    editor.apply();
                    // saveOrUpdate below ends in saveModel, which sets currentUser back to null,
                    // so the next currentUser() call reloads this user from the table by the id
                    // just stored.
                    currentUser = user;
                    user.saveOrUpdate();
                    if (userCallback != null) {
                        userCallback.success(user, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    D.debugClass(getClass(), "error:" + error.toString());
                    if (userCallback != null) {
                        userCallback.failure(error);
                    }
                }
            });
        }
    }

    public static User currentUser() {
        // The id is 0 when none is stored.
        Long user_id = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).getLong("user_id", new Long(0));

        if (currentUser == null) {
            currentUser = new Select().from(User.class).where("id=?", user_id).executeSingle();

            if (currentUser != null) {
                // A null value or "imperial" gives IMPERIAL; any other value, for example
                // "metric", gives METRIC.
                Statics.displayUnit = currentUser.display_units_in != null && !currentUser.display_units_in.equals("imperial") ? Statics.DisplayUnit.METRIC : Statics.DisplayUnit.IMPERIAL;
            }

            // retrieveUser(null) always starts a download and does not wait for it, so this call
            // still returns the row found, or null.
            if (currentUser == null || user_id.equals(new Long(0))) {
                retrieveUser(null);
            }
        }

        return currentUser;
    }

    public Boolean isOutfitter() {
        // True when any stored outfitter has owner_id equal to this user's server id.
        Outfitter o = new Select().from(Outfitter.class).where("owner_id=?", id).executeSingle();
        return o != null;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String fullName() {
        // For example, "Ann" with no last name gives "Ann", and "Lee" with no first name gives "
        // Lee" with a leading space; when both are null, the trimmed name is empty and the email
        // is used.
        String name = "";
        if (first_name != null)
            name = first_name;

        if (last_name != null)
            name += " " + last_name;

        if (name != null && name.trim().length() == 0) {
            name = email;
        }

        return name;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setMediaId(Long mediaId) {
        // Appends only in memory, and duplicates are allowed.
        this.media_ids.add(mediaId);
    }

    public Media getMedium() {
        // The in-memory medium wins; otherwise the first media row referencing this user is
        // returned, whether or not it is marked primary.
        if (medium == null) {
            return new Select().from(Media.class).where("reference_id=? AND reference_type=?", id, "user").executeSingle();
        } else {
            return medium;
        }
    }

    @Override
    public Long saveModel() {
        super.save();
        // Clearing the cache after saving makes currentUser() read the saved row the next time it
        // is called.
        currentUser = null;

        if (medium == null) {
            // A new empty Media is created when none is set, so each save also saves a media row
            // of type "user".
            medium = new Media();
        }

        medium.reference_id = id;
        medium.reference_type = "user";
        medium.is_primary = true;

        medium.saveModel(medium.id);

        return id;
    }

    public Long saveOrUpdate() {
        // Replace any stored copy of this user
        User existingUser = new Select().from(User.class).where("id=?", id).executeSingle();
        if (existingUser != null) {
            existingUser.delete();
        }
        return saveModel();
    }
}
