/*
 * Keeps hunting and fishing log entries in a local ActiveAndroid table and brings that table in
 * line with the server. While a log is being built, its nested data (log meta, animal metas,
 * weather meta) is held as objects; saveModel flattens it into JSON string columns, and the
 * getters parse those strings back. A log read from the database therefore exposes nested data
 * only through its getters. The static queries filter stored logs by the species id in
 * GlobalAnimalSingleton and its child ids. harvestedString and titleString build display text
 * whose form depends on the app_type resource and that global species id.
 */
package com.dalbetro.milarix.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.models.species.Animal;
import com.dalbetro.milarix.models.species.AnimalMeta;
import com.dalbetro.milarix.models.weather.LogMeta;
import com.dalbetro.milarix.models.weather.Weather;
import com.dalbetro.milarix.util.GlobalAnimalSingleton;
import com.dalbetro.milarix.util.SLApplication;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Rows are keyed by the local client_id column, so the server id lives in the ordinary id column
 * below.
 */
@Table(name = "Log", id = "client_id")
public class Log extends SLModel {

    @Column(name = "is_trail_cam_log")
    public Boolean is_trail_cam_log = false;
    /**
     * Not a column: saveModel writes it to weather_meta_string as JSON, and getWeather_meta
     * rebuilds it from that string.
     */
    public WeatherMeta weather_meta;
    @Column(name = "weather_meta_string")
    public String weather_meta_string;
    private String sport = "hunting";
    /**
     * The server id; saveModel copies it into each media's reference_id, and getMedia queries by
     * it.
     */
    @Column(name = "id")
    public long id;
    @Column(name = "user_id")
    @Nullable
    public Long user_id;
    @Column(name = "animal_id")
    public Long animal_id;
    @Column(name = "start_time")
    public String start_time;
    @Column(name = "end_time")
    public String end_time;
    @Column(name = "time_zone_offset")
    public String time_zone_offset;
    @Column(name = "time_zone_name")
    public String time_zone_name;
    @Column(name = "details")
    public String details;
    @Column(name = "cluster_id")
    @Nullable
    public Long cluster_id;
    @Column(name = "annotation_id")
    @Nullable
    public Long annotation_id;
    @Column(name = "log_meta_id")
    @Nullable
    public Long log_meta_id;
    @Column(name = "latitude")
    public Double latitude;
    @Column(name = "longitude")
    public Double longitude;
    /**
     * JSON form of log_meta, written by saveModel only when log_meta is non-null and parsed again
     * on every getLog_meta call.
     */
    @Column(name = "log_meta_string")
    public String log_meta_string;
    /**
     * JSON form of animal_meta, handled the same way by saveModel and getAnimal_meta.
     */
    @Column(name = "animal_meta_string")
    public String animal_meta_string;
    public ArrayList<Long> media_ids;
    /**
     * Saved after the log row by saveModel, each item pointed at this log with reference_type
     * "log".
     */
    private ArrayList<Media> media;
    private List<AnimalMeta> animal_meta;
    private LogMeta log_meta;
    public Weather weather;

    @SuppressWarnings("unused")
    public Log() {
    }


    /**
     * The nested objects stay only in memory until saveModel serializes them into the string
     * columns.
     */
    public Log(LogMeta log_meta, List<AnimalMeta> animal_meta) {
        super();
        this.log_meta = log_meta;
        this.animal_meta = animal_meta;
    }

    /**
     * The nested lists come from the original's getters, so they are parsed fresh from its JSON
     * strings rather than taken from its in-memory fields; id, user_id, the time zone fields, the
     * weather meta and media are not copied.
     */
    public Log(Log original) {
        super();
        this.animal_id = original.animal_id;
        this.start_time = original.start_time;
        this.end_time = original.end_time;
        this.details = original.details;
        this.cluster_id = original.cluster_id;
        this.annotation_id = original.annotation_id;
        this.log_meta_id = original.log_meta_id;
        this.latitude = original.latitude;
        this.longitude = original.longitude;
        this.log_meta_string = original.log_meta_string;
        this.animal_meta_string = original.animal_meta_string;
        this.animal_meta = original.getAnimal_meta();
        this.log_meta = original.getLog_meta();
        this.is_trail_cam_log = original.is_trail_cam_log;
    }

    /**
     * The callback can fire twice: first with the cached rows and a null response, then with the
     * downloaded list. If there is no current user, only the first call happens, and a failed
     * download reaches cb.failure after the cached success.
     */
    public static void logList(final Callback<List<Log>> cb) {
        // immediately load all the logs out of cache so we have something to work with.
        cb.success(new Select().from(Log.class).execute(), null);

        // download and update the logs, the cb will be called again with the new content.
        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);

        // User.currentUser() may itself start a background user download when no user is stored.
        if (User.currentUser() == null) return;

        // Overwrite the stored etag so the full list is always downloaded.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("logs_etag", "adf");
        // commit writes the change synchronously, before the request below reads the tag back from
        // the same preferences.
        editor.commit();

        // The user id falls back to 0 when none is stored.
        RestAdapterSingleton.getInstance().apiService.logList(prefs.getString("logs_etag", ""), prefs.getLong("user_id", new Long(0)), new Callback<List<Log>>() {
            @Override
            public void success(final List<Log> list, final Response response) {
                for (final Header h : response.getHeaders()) {
                    // Header names are compared case-insensitively, and only the first etag header
                    // is stored.
                    if (h.getName().toLowerCase().equals("etag")) {
                        // save the etag.
                        SharedPreferences prefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("logs_etag", h.getValue());
                        editor.apply();
                        break;
                    }
                } // for (final Header h : response.getHeaders()) {

                // replace ALL of the existing logs with the downloaded ones.
                ActiveAndroid.beginTransaction();
                // If saving throws, setTransactionSuccessful is skipped and endTransaction in
                // finally rolls the delete back, so the previous rows stay.
                try {
                    // delete locally
                    new Delete().from(Log.class).execute();
                    for (Log log : list) {
                        // saveModel serializes each log's nested objects and also saves its media.
                        log.saveModel();
                    } // for loop
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // The caller gets the downloaded list itself, not a fresh query of the table.
                cb.success(list, response);
            } // success

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    } // public static void logList(final Callback<List<Log>> cb) {

    /* Returns non trail cam logs that have no annotation, filtered by the maps configured parent species id.
    *  When a cluster is given, only logs of that cluster are returned. */
    public static List<Log> logsWithNoPlace(SLModel baseModel) {
        // For a Cluster, the filter also requires cluster_id to match; any other model, or null,
        // falls through to the query below. An annotation_id of 0 counts the same as NULL, meaning
        // no place. childrenIds is pasted into the SQL text, so its result has to read as a valid
        // "in" list.
        if (baseModel != null && baseModel instanceof Cluster) {
            return new Select()
                .from(Log.class)
                .where("is_trail_cam_log = 0 AND (annotation_id = ? OR annotation_id IS NULL) AND (animal_id = ? OR animal_id in " + Animal.childrenIds(GlobalAnimalSingleton.getInstance().animalId) + ") AND cluster_id = ?", 0, GlobalAnimalSingleton.getInstance().animalId, ((Cluster) baseModel).id)
                .execute();
        }

        return new Select()
            .from(Log.class)
            .where("is_trail_cam_log = 0 AND (annotation_id = ? OR annotation_id IS NULL) AND (animal_id = ? OR animal_id in " + Animal.childrenIds(GlobalAnimalSingleton.getInstance().animalId) + ")", 0, GlobalAnimalSingleton.getInstance().animalId)
            .execute();
    }

    /**
     * Here only the child ids match, not the parent species id that logs() and logsWithNoPlace
     * also accept; results are ordered by start_time as text, highest first.
     */
    public static List<Log> logAtPlace(Long placeId) {
        return new Select()
            .from(Log.class)
            .where("is_trail_cam_log = 0 AND annotation_id=? AND animal_id in " + Animal.childrenIds(GlobalAnimalSingleton.getInstance().animalId), placeId)
            .orderBy("start_time DESC")
            .execute();
    }

    /* Returns all logs that match the maps configured parent species id */
    public static List<Log> logs() {
        return new Select()
            .from(Log.class)
            .where("is_trail_cam_log = 0 AND (animal_id=? or animal_id in " + Animal.childrenIds(GlobalAnimalSingleton.getInstance().animalId) + ")", GlobalAnimalSingleton.getInstance().animalId)
            .orderBy("start_time DESC")
            .execute();
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Looks the place row up by annotation_id again on every call, with no caching.
     */
    public Annotation getAnnotation() {
        return Annotation.find(Annotation.class, annotation_id);
    }

    public Cluster getGroup() {
        return Cluster.find(Cluster.class, cluster_id);
    }

    public WeatherMeta getWeather_meta() {
        // The string is parsed only while weather_meta is null, so after the first parse a later
        // change to weather_meta_string is not read.
        if (weather_meta_string != null && weather_meta == null) {
            GsonBuilder builder = new GsonBuilder();

            // Leave out final, transient and static fields when deserializing.
            builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson gson = builder.create();

            weather_meta = gson.fromJson(weather_meta_string, WeatherMeta.class);
        }

        if (weather_meta != null) {
            // The log's position is copied onto the weather meta on every call, so it follows the
            // current latitude and longitude.
            weather_meta.latitude = latitude;
            weather_meta.longitude = longitude;
        }

        return weather_meta;
    }

    public void setWeather_meta(WeatherMeta w) {
        weather_meta = w;
    }

    /**
     * Checks run in this order: fishing builds give "", then a non-empty activity text, then
     * harvest totals for waterfowl, then the harvested flag. Each getLog_meta() call parses
     * log_meta_string again.
     */
    public String harvestedString() {
        if (SLApplication.getAppContext().getString(R.string.app_type).equals("fishing")) {
            return "";
        }

        // A non-empty activity text wins even for the waterfowl species.
        if (getLog_meta() != null && getLog_meta().activity != null && getLog_meta().activity.length() > 0) {
            return getLog_meta().activity;
        } else if (GlobalAnimalSingleton.getInstance().animalId.longValue() == Animal.WATERFOWL) {
            int harvestCount = 0;

            // Sums over all animal metas; e.g. metas with 1 male + 2 females and 0 + 1 give
            // "Harvested: 4". No metas give "Harvested: 0".
            if (getAnimal_meta() != null) {
                for (AnimalMeta m : getAnimal_meta()) {
                    harvestCount += m.number_males_harvested + m.number_females_harvested;
                }
            }

            return "Harvested: " + harvestCount;
        } else {
            // When no log meta is stored, the result is "Observed".
            if (getLog_meta() != null && getLog_meta().harvested) {
                return "Harvested";
            } else {
                return "Observed";
            }
        }
    }

    /**
     * Checks run in order: a fishing build gives the species name or ""; waterfowl joins the
     * species names of all animal metas; big game shows the male and female counts; predator gives
     * the species name; any other species uses the first meta's type, then the species name, then
     * the global animal's name, then "".
     */
    public String titleString() {
        if (SLApplication.getAppContext().getString(R.string.app_type).equals("fishing")) {
            Animal a = Animal.find(Animal.class, animal_id);
            return a != null ? a.name : "";
        }

        if (GlobalAnimalSingleton.getInstance().animalId.longValue() == Animal.WATERFOWL) {
            String s = "";
            // Names are joined as "A, B, " and the last two characters are cut, giving "A, B".
            // No metas give "".
            if (getAnimal_meta() != null) {
                for (AnimalMeta m : getAnimal_meta()) {
                    // Each meta's species name is looked up by its own animal_id.
                    s = s + Animal.find(Animal.class, m.animal_id).name + ", ";
                }
            }

            if (s.length() > 0)
                s = s.substring(0, s.length() - 2);

            return s;
        } else if (GlobalAnimalSingleton.getInstance().animalId.longValue() == Animal.BIG_GAME) {
            LogMeta lgm = getLog_meta();

            if (lgm != null) {
                return "Males: " + lgm.bigGameMaleCount() + " Females: " + lgm.bigGameFemaleCount();
            }

            return "";
        } else if (GlobalAnimalSingleton.getInstance().animalId.longValue() == Animal.PREDATOR) {
            Animal a = getAnimal();

            return a.name;
        } else {
            // A non-empty type on the first animal meta takes precedence over the species name.
            AnimalMeta m = getAnimalMetum();
            if (m != null && m.type != null && m.type.length() > 0) {
                return m.type;
            } else {
                Animal a = Animal.find(Animal.class, animal_id);
                if (a != null) {
                    return a.name;
                } else {
                    if (Animal.globalAnimal() != null) {
                        return Animal.globalAnimal().name;
                    }
                    return "";
                }
            }
        }
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather w) {
        weather = w;
    }

    public Media getMedia() {
        // Only the row marked primary for this log's server id is returned; executeSingle gives
        // one row or null.
        return new Select()
            .from(Media.class)
            .where("reference_id=? AND reference_type=? AND is_primary=1", id, "log")
            .executeSingle();
    }

    public Animal getAnimal() {
        return Animal.find(Animal.class, animal_id);
    }

    public List<AnimalMeta> getAnimal_meta() {
        // The string is parsed on every call, so each call returns a new list and edits to it are
        // not kept; setAnimal_meta writes the in-memory field that saveModel uses, which this
        // getter never reads.
        return new Gson().fromJson(animal_meta_string, new TypeToken<List<AnimalMeta>>() {
        }.getType());
    }

    public void setAnimal_meta(List<AnimalMeta> a) {
        animal_meta = a;
    }

    public AnimalMeta getAnimalMetum() {
        // Each getAnimal_meta call parses the string again, so this parses it up to three times.
        if (getAnimal_meta() != null && getAnimal_meta().size() > 0)
            return getAnimal_meta().get(0);
        else
            return null;
    }

    public LogMeta getLog_meta() {
        // Parsed on every call; a null string gives null.
        return new Gson().fromJson(log_meta_string, LogMeta.class);
    }

    public void setLog_meta(LogMeta lgm) {
        log_meta = lgm;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public TimeZone timeZone() {
        // TimeZone.getTimeZone returns GMT for an id it does not recognize.
        if (time_zone_name == null)
            return null;
        else
            return TimeZone.getTimeZone(time_zone_name);
    }


    @Override
    public Long saveModel() {
        // Order matters: the nested objects are serialized first, then the row is saved, then
        // media are saved with this log's id.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();

        // Only non-null in-memory objects overwrite the strings, so a log loaded from the database
        // keeps its stored JSON when saved again.
        if (log_meta != null) {
            log_meta_string = gson.toJson(log_meta);
        }

        if (animal_meta != null) {
            // Store the first animal's id in its own column.
           animal_id = animal_meta.get(0).animal_id;
           animal_meta_string = gson.toJson(animal_meta);
        }

        if (weather_meta != null) {
            weather_meta_string = gson.toJson(weather_meta);
        }

        // Standard save for Log Table
        super.save();

        // Saving Media Table
        if (media != null) {
            for (Media m : media) {
                m.reference_id = id;
                m.reference_type = "log";
                // Each media is saved with its own id passed to saveModel.
                m.saveModel(m.id);
            }
        }

        // Returns the server id field, not the local client_id.
        return id;
    }

}
