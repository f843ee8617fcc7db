/*
 * Stores a recorded track as an ActiveAndroid row and syncs that table with the server. The
 * track's GPS points live in the GPSPoint table, linked by the row's local id. Reads go to the
 * database first, and a server list replaces the whole table inside one transaction. Uploading
 * creates the track without points, then appends them in batches of 300 to the server id that
 * comes back. Two ids exist side by side: getId() is the local client_id key used for point links,
 * and the public id field holds the server id.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.models.SLModel;
import com.dalbetro.milarix.models.User;
import com.dalbetro.milarix.util.D;
import com.dalbetro.milarix.util.DateSingleton;
import com.dalbetro.milarix.util.SLApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

@Table(name = "Breadcrumb", id = "client_id")
public class Breadcrumb extends SLModel {
    /**
     * Not a column: getPoints fills it from rows whose breadcrumb_id equals getId(), and saveModel
     * writes each point as its own row.
     */
    private List<GPSPoint> points;
    @Column(name = "started_at")
    private String started_at;
    @Column(name = "ended_at")
    private String ended_at;
    @Column(name = "created_at")
    private String created_at;
    @Column(name = "updated_at")
    private String updated_at;
    @Column(name = "name")
    private String name;
    @Column(name = "notes")
    private String notes;
    @Column(name = "color")
    private String color;
    @Column(name = "distance")
    private Double distance;
    @Column(name = "id")
    public Long id;

    @Column(name = "duration")
    private Long duration;

    /**
     * Not a column; saveModel saves this user and copies its id into shared_user_id, which
     * getShared_by_user reads back.
     */
    private User shared_by_user;
    @Column(name = "shared_user_id")
    private Long shared_user_id;

    /**
     * Linked through start_breadcrumb_id rather than breadcrumb_id, which keeps it apart from the
     * track points.
     */
    private GPSPoint start_point;

    private List<GPSPoint> append_points;

    /**
     * Static, so every breadcrumbs(cb) call shares one flag: it allows one etag reset after a 304
     * with an empty table, and each successful fetch sets it back to true.
     */
    private static boolean shouldRetry = true;
    private LatLngBounds bounds;


    public Breadcrumb() {

    }

    /**
     * started_at and ended_at are epoch milliseconds and are stored as API-format strings; the
     * server id starts null.
     */
    public Breadcrumb(String name, String notes, String color, Double distance, List<GPSPoint> points, Long started_at, Long ended_at) {
        id = null;
        this.name = name;
        this.notes = notes;
        this.color = color;
        this.distance = distance;
        this.points = points;
        this.started_at = DateSingleton.getInstance().dateToAPIFormat(new Date(started_at));
        this.ended_at = DateSingleton.getInstance().dateToAPIFormat(new Date(ended_at));
    }

    /**
     * Copies the editable fields and the two timestamps but not created_at, updated_at or
     * duration; points becomes the same list object that b.getPoints() returns, which may first
     * load it from the database.
     */
    public Breadcrumb(Breadcrumb b) {
        id = b.id;
        name = b.name;
        notes = b.notes;
        color = b.color;
        distance = b.distance;
        points = b.getPoints();
        started_at = b.getStarted_at();
        ended_at = b.getEnded_at();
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

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAppend_points(List<GPSPoint> points) {
        this.append_points = points;
    }

    public Double getDistance() {
        return this.distance;
    }

    public String getDistanceFormatted() {
        return String.format("%.2f miles", distance);
    }

    /**
     * Divides distance by the span in hours: 3.0 over 5,400,000 ms (1.5 h) gives 2.00 mph. An end
     * at or before the start returns an empty string.
     */
    public String getAvgSpeed() {
        Date started_at_date = DateSingleton.getInstance().APILocalFormatToDate(getStarted_at());
        Date ended_at_date = DateSingleton.getInstance().APILocalFormatToDate(getEnded_at());
        long diff_millis = ended_at_date.getTime() - started_at_date.getTime();
        double mph = 0;
        if(diff_millis > 0) {
            mph = distance / (diff_millis / 3600000d);
            return String.format("%.2f mph (avg)", mph);
        }
        return "";
    }

    public String getDuration(){
        Date started_at_date = DateSingleton.getInstance().APILocalFormatToDate(getStarted_at());
        Date ended_at_date = DateSingleton.getInstance().APILocalFormatToDate(getEnded_at());
        long millis = ended_at_date.getTime() - started_at_date.getTime();

        // The span is formatted as a UTC time of day, so 5,400,000 ms prints 01:30:00; only the
        // hour-of-day part is kept, so a 25-hour span prints 01:00:00.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        String time = dateFormat.format(new Date(millis));

        return "DURATION: " + time;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    /**
     * Reads only the local table and makes no network call.
     */
    public static List<Breadcrumb> breadcrumbs() {
        List<Breadcrumb> crumbs = new Select().from(Breadcrumb.class).orderBy("created_at DESC").execute();
        return crumbs;
    }

    public String getStarted_at() {
        return started_at;
    }

    public String getEnded_at() {
        return ended_at;
    }

    /**
     * Expects a local row with this server id. A local copy that has points is returned directly.
     * Otherwise the row is deleted and refetched. If the fetch fails, cb gets the failure.
     */
    public static void breadcrumb(final Long breadcrumb_id, final Callback<Breadcrumb> cb) {
        Breadcrumb local = new Select().from(Breadcrumb.class).where("id=?", breadcrumb_id).executeSingle();
        // getPoints queries by the local client_id, so this holds only for points saved with this
        // very row; the null Response means callers get no headers here.
        if (local.getPoints() != null && local.getPoints().size() != 0) {
            cb.success(local, null);
        } else {
            // No points stored locally, fetch the full breadcrumb from the server
            local.delete();
            // The fetched breadcrumb is saved as a new local row with its points, and cb again
            // receives a null Response.
            RestAdapterSingleton.getInstance().apiService.getBreadcrumb(breadcrumb_id, new Callback<Breadcrumb>() {
                @Override
                public void success(Breadcrumb b, Response response) {
                    b.saveModel();
                    cb.success(b, null);
                }

                @Override
                public void failure(RetrofitError error) {
                    cb.failure(error);
                }
            });
        }
    }

    /**
     * cb runs once at once with the cached rows, then again after the server list has replaced
     * them. The stored etag goes with the request, and a 304 reaches failure and leaves the table
     * as it is. Other failures are only logged, and cb.failure is not called.
     */
    public static void breadcrumbs(final Callback<List<Breadcrumb>> cb) {
        cb.success(breadcrumbs(), null);
        final SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
        RestAdapterSingleton.getInstance().apiService.getBreadcrumbs(prefs.getString("breadcrumb_etag", ""), new Callback<List<Breadcrumb>>() {
            @Override
            public void success(final List<Breadcrumb> breadcrumbs, final Response response) {
                // The table rewrite runs on a new thread, so the second cb.success and the
                // broadcast come from that thread; shouldRetry below is reset before it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        ActiveAndroid.beginTransaction();
                        // Every breadcrumb and each point with a nonzero breadcrumb_id are removed
                        // in the same transaction as the inserts; points whose breadcrumb_id is 0
                        // or NULL are kept.
                        new Delete().from(Breadcrumb.class).execute();
                        new Delete().from(GPSPoint.class).where("breadcrumb_id != 0").execute();
                        for (Breadcrumb b : breadcrumbs) {
                            b.saveModel();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();

                        //Notification that groups have been updated
                        Intent intent = new Intent("GROUPS_UPDATED_NOTIFICATION");
                        LocalBroadcastManager.getInstance(SLApplication.getAppContext()).sendBroadcast(intent);
                        // Re-reads the table so cb gets the saved rows, with local ids set, in
                        // created_at order.
                        cb.success(breadcrumbs(), response);

                        // The first header named etag, in any letter case, is stored after cb has
                        // run.
                        for (Header h : response.getHeaders()){
                            if (h.getName().toLowerCase().equals("etag")) {
                                SharedPreferences.Editor editor = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                                editor.putString("breadcrumb_etag", h.getValue());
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
                    if(Breadcrumb.breadcrumbs().size() == 0 && shouldRetry) {
                        //Something wrong w/ display we have an etag but no data
                        //Remove etag if no data in list
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("breadcrumb_etag", "");
                        editor.apply();
                        Breadcrumb.breadcrumbs(cb);
                        // Set after the asynchronous retry has started, so it is already false
                        // when that retry's result arrives.
                        shouldRetry = false;
                    }
                }
            }
        });
    }

    public GPSPoint getStart_point() {
        // Cached only once found; a null result is queried again on each call.
        if (start_point == null)
            start_point = new Select().from(GPSPoint.class).where("start_breadcrumb_id=?", getId()).executeSingle();
        return start_point;
    }

    public List<GPSPoint> getPoints() {
        // An empty cached list counts as missing, so a breadcrumb with no points queries the
        // database on each call.
        if (points == null || points.size() == 0)
            points = new Select().from(GPSPoint.class).where("breadcrumb_id=?", getId()).execute();
        return points;
    }

    /**
     * Points move into a local copy and the field is emptied before the save request, so the
     * breadcrumb sent carries no points. callback.success fires as soon as the breadcrumb is
     * created, while batches go on; a later batch failure reaches the same callback's failure.
     */
    public void uploadBreadcrumb(final Callback<Breadcrumb> callback) {
        final List<GPSPoint> pointsToUpload = new ArrayList(points);
        points = new ArrayList<>();
        RestAdapterSingleton.getInstance().apiService.saveBreadcrumb(Breadcrumb.this, new Callback<Breadcrumb>() {
            @Override
            public void success(Breadcrumb b, Response response) {
                uploadNextSetOfPoints(b.id, 0, pointsToUpload, callback);
                callback.success(b, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    private static int max_points_at_once = 300;

    /**
     * Sends the points from index*300 up to max and recurses on success. With 650 points, batch 0
     * sends 0–299, batch 1 sends 300–599, and batch 2 sends 600–649 with max equal to 650, which
     * ends the upload. An empty list sends one empty batch and ends at once.
     */
    private void uploadNextSetOfPoints(final Long id, final int index, final List<GPSPoint> points, final Callback<Breadcrumb> callback) {
        final int max = Math.min(index * max_points_at_once + max_points_at_once, points.size());
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("append_points", toJsonArray(points.subList(index * max_points_at_once, max)));
        RestAdapterSingleton.getInstance().apiService.appendBreadcrumbPoints(id, jsonObject, new Callback<Breadcrumb>() {
            @Override
            public void success(Breadcrumb o, Response response) {
                // Only the final response is saved locally and broadcast; earlier responses are
                // dropped.
                if (max == points.size()) {
                    //Completed uploading points
                    o.saveModel();
                    Intent intent = new Intent();
                    intent.setAction("BREADCRUMBS_UPDATED_NOTIFICATION");
                    LocalBroadcastManager.getInstance(SLApplication.getAppContext()).sendBroadcast(intent);
                } else {
                    uploadNextSetOfPoints(id, index + 1, points, callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Each point is reduced to lat and lng.
     */
    private JsonArray toJsonArray(List<GPSPoint> list) {
        JsonArray jsonArray = new JsonArray();
        for (GPSPoint p : list) {
            JsonObject pointJson = new JsonObject();
            pointJson.addProperty("lat", p.lat);
            pointJson.addProperty("lng", p.lng);
            jsonArray.add(pointJson);
        }
        return jsonArray;
    }

    /**
     * Queries the user on every call and does not keep it in shared_by_user.
     */
    public User getShared_by_user() {
        if (shared_user_id != null) {
            return new Select().from(User.class).where("id=?", shared_user_id).executeSingle();
        }
        return null;
    }

    @Override
    public Long saveModel() {
        // The user is saved first so shared_user_id holds its id before this row is written.
        if (shared_by_user != null) {
            shared_user_id = shared_by_user.id;
            shared_by_user.saveOrUpdate();
        }
        // getId() is assigned by this save, so points and the start point can only be linked after
        // it; the value returned is the server id.
        super.saveModel();
        if (points != null) {
            for (GPSPoint p : points) {
                p.breadcrumb_id = getId();
                p.saveModel();
            }
        }
        if (start_point != null) {
            start_point.start_breadcrumb_id = getId();
            start_point.saveModel();
        }
        return id;
    }

    /**
     * Computed once from getPoints(); later point changes do not reset it.
     */
    public LatLngBounds getBounds() {
        if (bounds == null)
            bounds = GPSPoint.getBounds(getPoints());
        return bounds;
    }
}
