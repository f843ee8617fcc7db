/*
 * Stores outfitter rows in a local ActiveAndroid table and refreshes them from the server. The
 * user id in the "SLPREFS" preferences splits the rows into the user's own outfitter (myProperty)
 * and all others (outfittersBelongTo). outfitters hands over cached rows first, then downloads the
 * list and saves it on a background thread. It then refreshes each outfitter's places and
 * announces the change with a local broadcast. places follows the same cache-then-download pattern
 * for the annotations of one outfitter.
 */
package com.dalbetro.milarix.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.util.SLApplication;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

@Table(name = "Outfitter", id = "client_id")
public class Outfitter extends SLModel {

  @Column(name = "id")
  public long id;

  @Column(name = "name")
  public String name;

  @Column(name = "code")
  public String code;

  @Column(name = "owner_id")
  public Long owner_id;

  @Column(name = "address")
  public String address;

  @Column(name = "acres")
  public Double acres;
  /**
   * Not a column; saveModel copies its id into owner_id when it is set.
   */
  private User owner;
  private List<Long> annotation_ids;

  @Column(name = "created_at")
  public String created_at;

  @Column(name = "updated_at")
  public String updated_at;

  public Outfitter() {

  }

  public Outfitter(String name) {
    this.name = name;
  }

  /**
   * Never returns null: when no row is owned, it returns a new empty, unsaved Outfitter. With no
   * stored user id, the query matches owner_id 0.
   */
  public static Outfitter myProperty() {
    Outfitter outfitter = new Select().from(Outfitter.class).where("owner_id = ?", SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).getLong("user_id", new Long(0))).executeSingle();

    if (outfitter != null)
      return outfitter;
    else
      return new Outfitter();
  }

  public static List<Outfitter> outfittersBelongTo() {
    // In SQL, "owner_id != ?" is not true when owner_id is NULL, so rows without an owner are left
    // out as well as the user's own.
    return new Select()
        .from(Outfitter.class)
        .where("owner_id != ?", SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).getLong("user_id", new Long(0)))
        .execute();
  }

  /**
   * The callback can fire twice: first with cached rows and a null response, then with the
   * downloaded list from a worker thread. A failed download does not call it again.
   */
  public static void outfitters(final Callback<List<Outfitter>> cb) {
    // immediately load all the outfitters out of cache so we have something to work with.
    cb.success(outfittersBelongTo(), null);

    // download and update the outfitters, the cb will be called again with the new content.
    SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);

    RestAdapterSingleton.getInstance().apiService.outfitterList(prefs.getString("outfitter_etag", ""), prefs.getLong("user_id", new Long(0)), new Callback<List<Outfitter>>() {
      @Override
      public void success(final List<Outfitter> outfitters, Response response) {

        for (final Header h : response.getHeaders()) {
          if (h.getName().toLowerCase().equals("etag")) {
            SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("outfitter_etag", h.getValue());
            editor.apply();
            break;
          }
        }

        // The saves and the second cb.success run on a new thread, so the callback must not touch
        // views directly.
        Thread st = new Thread(new Runnable() {
          @Override
          public void run() {

            ActiveAndroid.beginTransaction();
            for (Outfitter o : outfitters) {
              o.saveModel();
              // Runs while the transaction is open: the cached read in places happens at once,
              // while its download later saves in its own transaction. The empty callbacks mean
              // the downloaded places only land in the table.
              o.places(new Callback<List<Annotation>>() {
                @Override
                public void success(List<Annotation> annotations, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
              });
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();

            // Sent only after the transaction ends, so receivers that query the table see the new
            // rows.
            Intent i = new Intent("OUTFITTERS_UPDATED_NOTIFICATION");
            LocalBroadcastManager.getInstance(SLApplication.getAppContext()).sendBroadcast(i);

            cb.success(outfitters, response);
          }
        });
        st.start();

      }

      @Override
      public void failure(RetrofitError error) {
      }
    });
  }

  public static List<Outfitter> filterList() {
    // Returns every stored outfitter, the user's own included, sorted by code.
    return new Select()
            .from(Outfitter.class)
            .orderBy("code")
            .execute();
  }

  @Override
  public String toString() {
    // Can be null for an outfitter built with the no-argument constructor.
    return name;
  }

  /**
   * id must be the server id, since both the cached query on outfitter_id and the download use it.
   * Failures are not passed to cb.
   */
  public void places(final Callback<List<Annotation>> cb) {
    // immediately load all the places out of cache so we have something to work with.
    cb.success(new Select().from(Annotation.class).where("outfitter_id=?", id).execute(), null);

    // download and update the places, the cb will be called again with the new content.
    RestAdapterSingleton.getInstance().apiService.outfitterAnnotationList(id, new Callback<List<Annotation>>() {
      @Override
      public void success(final List<Annotation> list, Response response) {
        ActiveAndroid.beginTransaction();
        for (Annotation a : list) {
          a.saveModel();
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        cb.success(list, response);
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }

  @Override
  public Long saveModel() {

    // Without an owner object, owner_id keeps whatever value it already has.
    if (owner != null)
      owner_id = owner.id;

    return super.save();
  }
}
