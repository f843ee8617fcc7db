/*
 * Stores a drawn boundary as an ActiveAndroid row and syncs that table with the server. Its GPS
 * points live in the GPSPoint table, linked by perimeter_id to the row's local client_id.
 * perimeters(cb) hands over cached rows at once, then replaces the whole table with the server
 * list unless the stored etag still matches. getPoints and getBounds load and cache point data
 * lazily. saveModel writes the shared user, then the row, then each point.
 */
package com.dalbetro.milarix.models.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.models.SLModel;
import com.dalbetro.milarix.models.User;
import com.dalbetro.milarix.util.D;
import com.dalbetro.milarix.util.SLApplication;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

@Table(name = "Perimeter", id = "client_id")
public class Perimeter extends SLModel {

    @Column(name = "name")
    private String name;
    @Column(name = "notes")
    private String notes;
    @Column(name = "created_at")
    private String created_at;
    @Column(name = "updated_at")
    private String updated_at;
    @Column(name = "color")
    private String color;
    /**
     * Server id, separate from the local key getId() that points link to; saveModel returns this
     * one.
     */
    @Column(name="id")
    public Long id;
    @Column(name = "area")
    private Double area;
    private List<GPSPoint> points;

    private List<GPSPoint> append_points;

    private User shared_by_user;
    @Column(name = "shared_user_id")
    private Long shared_user_id;

    /**
     * Every perimeters(cb) call shares this flag: it allows one etag reset after a 304 with an
     * empty table, and each successful fetch sets it back to true.
     */
    private static boolean shouldRetry = true;
    private LatLngBounds bounds; /* Calculated off gpspoints */

    public Perimeter() {

    }

    public Perimeter(String name, String notes, String color, Double area, List<GPSPoint> points) {
        this.name = name;
        this.notes = notes;
        this.color = color;
        this.area = area;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.points = points;
    }

    /**
     * Copies id, name, notes and color, and takes the very list object p.getPoints() returns,
     * which may first load it from the database.
     */
    public Perimeter(Perimeter p) {
        this.id = p.id;
        this.name = p.name;
        this.notes = p.notes;
        this.color = p.color;
        this.points = p.getPoints();
    }

    public static List<Perimeter> perimeters() {
        List<Perimeter> crumbs = new Select().from(Perimeter.class).orderBy("created_at DESC").execute();
        return crumbs;
    }

    /**
     * cb may be null. When it is set, it gets the cached rows at once and the server rows after a
     * worker thread rewrites the table. Failures other than the handled 304 are only logged.
     */
    public static void perimeters(final Callback<List<Perimeter>> cb) {
        if (cb != null) {
            cb.success(perimeters(), null);
        }
        final SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
        RestAdapterSingleton.getInstance().apiService.getPerimeters(prefs.getString("perimeter_etag", ""), new Callback<List<Perimeter>>() {
            @Override
            public void success(final List<Perimeter> perimeters, final Response response) {
                // The rewrite runs on a new thread, so the second callback and the broadcast come
                // from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        ActiveAndroid.beginTransaction();
                        new Delete().from(Perimeter.class).execute();
                        // Every perimeter and each point with a nonzero perimeter_id are removed
                        // in the same transaction as the inserts; points whose perimeter_id is 0
                        // or NULL stay.
                        new Delete().from(GPSPoint.class).where("perimeter_id != 0").execute();
                        for (Perimeter p : perimeters) {
                            p.saveModel();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();

                        //Notification that groups have been updated
                        Intent intent = new Intent("GROUPS_UPDATED_NOTIFICATION");
                        LocalBroadcastManager.getInstance(SLApplication.getAppContext()).sendBroadcast(intent);

                        if (cb != null)
                            cb.success(perimeters(), response);

                        // The first header named etag, in any letter case, is stored after cb has
                        // run.
                        for (Header h : response.getHeaders()){
                            if (h.getName().toLowerCase().equals("etag")) {
                                SharedPreferences.Editor editor = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                                editor.putString("perimeter_etag", h.getValue());
                                editor.apply();
                                break;
                            }
                        }
                    }
                }).start();
                shouldRetry = true;
            }

            @Override
            public void failure(RetrofitError error) {
                D.debugClass(this.getClass(), error.getLocalizedMessage());
                // A 304 with no local rows means the etag outlived the data. The etag is cleared
                // and the sync runs once more, and that run first hands cb the empty local list.
                if(error.getResponse() !=null && error.getResponse().getStatus() == 304) {
                    if(Perimeter.perimeters().size() == 0 && shouldRetry) {
                        //Something wrong w/ display we have an etag but no data
                        //Remove etag if no data in list
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("perimeter_etag", "");
                        editor.apply();
                        Perimeter.perimeters(cb);
                        // Set after the asynchronous retry has started, so it is already false
                        // when that retry's result arrives.
                        shouldRetry = false;
                    }
                }
            }
        });
    }

    public String getName() {
        return this.name;
    }

    public String getNotes() {
        return this.notes;
    }

    public String getColor() {
        return this.color;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public String getSubtitle() {
        // computeLength sums consecutive segments in meters, so the edge back to the first point
        // counts only if the list repeats that point; 1609.34 m prints 1.00 miles.
        double length = SphericalUtil.computeLength(GPSPoint.pointsToLatLng(getPoints())) * 0.000621371; /* Convert to miles */
        return String.format("%.2f miles", length);
    }

    public List<GPSPoint> getPoints() {
        // An empty cached list counts as missing and is queried again on each call.
        if (points == null || points.size() == 0)
            points = new Select().from(GPSPoint.class).where("perimeter_id = ?", getId()).execute();
        return points;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public void setPoints(List<GPSPoint> points) {
        this.points = points;
    }

    public LatLngBounds getBounds() {
        // Computed once; later point changes do not reset it.
        if (bounds == null)
            bounds = GPSPoint.getBounds(getPoints());
        return bounds;
    }

    public User getShared_by_user() {
        if (shared_user_id != null) {
            // Keeps the user in shared_by_user, so a later saveModel saves that user again.
            shared_by_user = new Select().from(User.class).where("id=?", shared_user_id).executeSingle();
            return shared_by_user;
        }
        return null;
    }

    @Override
    public Long saveModel() {
        if (shared_by_user != null) {
            shared_user_id = shared_by_user.id;
            shared_by_user.saveOrUpdate();
        }
        // The row is saved before points are linked, because getId() holds the local key only
        // after that.
        super.save();
        if (points != null) {
            for (GPSPoint p : points) {
                p.perimeter_id = getId();
                p.saveModel();
            }
        }
        return id;
    }
}
