/*
 * Models one animal entry as an ActiveAndroid row and keeps the local animal tree in step with the
 * server. animals() fetches the list using a stored ETag and, on success, saves every animal on a
 * background thread inside one transaction. Each saveModel writes the row, turns the meta lists
 * into shared Attribute rows linked through AnimalAttribute, and records the children as
 * ParentChild rows. Static caches hold the selected animal and an ordered list of top-level
 * animals. childrenIds reads ParentChild rows to build an id list two levels deep.
 */
package com.dalbetro.milarix.models.species;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.models.SLModel;
import com.dalbetro.milarix.util.GlobalAnimalSingleton;
import com.dalbetro.milarix.util.SLApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * The table's own key column is client_id, so the public id field below is a separate column named
 * "id".
 */
@Table(name = "Animal", id = "client_id")
public class Animal extends SLModel{
    //Ids
    public static final int BIG_GAME = 1;
    /**
     * These ids are passed to find in topLevelAnimals to pick out rows that are moved to fixed
     * positions.
     */
    public static final int DEER = 2;
    public static final int HOG = 3;
    public static final int PREDATOR = 4;
    public static final int TURKEY = 5;
    public static final int WATERFOWL = 6;
    public static final int ELK = 7;
    public static final int MOOSE = 8;

    public static final int WOLF = 20;
    public static final int COYOTE = 21;
    public static final int FOX = 22;
    public static final int MOUNTAIN_LION = 23;
    public static final int BOBCAT = 24;
    public static final int BEAR = 25;


    /**
     * Cache for globalAnimal(). It is reloaded whenever its id no longer matches
     * GlobalAnimalSingleton's animalId.
     */
    public static Animal globalAnimal;
    /**
     * Filled lazily by topLevelAnimals(). Once non-empty it is returned as is, without querying
     * the table again.
     */
    public static List<Animal> topLevelAnimals = new ArrayList<>();
    /**
     * Allows one ETag-reset retry after a 304. The retry branch clears it, and each successful
     * response sets it again.
     */
    private static boolean shouldRetry = true;

    @Column(name ="id")
    public long id;
    @Column(name="name")
    public String name;
    @Column(name="root")
    public Long root;
    @Column(name="parent")
    public Long parent;
    @Column(name="position")
    public Long position;
    @Column(name="path")
    public String pathString;
    /**
     * Gson maps the JSON "path" key to this list, while the database column "path" belongs to
     * pathString. The two fields are never copied into each other here.
     */
    @SerializedName("path")
    public ArrayList<Long> paths;

    /**
     * Read only in saveModel. Each list becomes Attribute rows under a fixed key name.
     */
    private InternalMeta meta;
    /**
     * Ids of direct child animals. saveModel writes each one as a ParentChild row pointing at this
     * animal's id.
     */
    private List<Long> children;

    class InternalMeta implements Serializable {
        ArrayList<String> scoutmarks, methods, activities, hunting_tools, maturities, decoy_types, types,
                                                          tides, call_types, kill_overs, color_phases, colors, flies, baits, lures;
        JsonObject attributes_by_type;
        ArrayList<String> water_clarities;

    }

    /**
     * Reloads with find using the singleton's animalId when there is no cached animal or the
     * selection has changed. It can return null if no row has that key.
     */
    public static Animal globalAnimal() {
        if (globalAnimal == null || globalAnimal.id != GlobalAnimalSingleton.getInstance().animalId) {
            globalAnimal = find(Animal.class, GlobalAnimalSingleton.getInstance().animalId);
        }
        return globalAnimal;
    }

    public static Animal animal(String name) {
        return new Select().from(Animal.class).where("name=?", name).executeSingle();
    }

    /**
     * A one-time migration, tracked by the "update_2.6.29_animal" preference, first empties the
     * Animal, Attribute and AnimalAttribute tables. It also removes the stored ETag, so the
     * request that follows sends an empty ETag and the server returns the full list.
     */
    public static void animals(final Callback<List<Animal>> callback) {
        final SharedPreferences sharedPrefs = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE);
        if (sharedPrefs.getString("update_2.6.29_animal", "") == "") {
            new Delete().from(Animal.class).execute();
            new Delete().from(Attribute.class).execute();
            new Delete().from(AnimalAttribute.class).execute();

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove("animal_etag");
            editor.putString("update_2.6.29_animal", "done");
            editor.apply();
        }
        RestAdapterSingleton.getInstance().apiService.animalList(sharedPrefs.getString("animal_etag", ""), new Callback<List<Animal>>() {
            @Override
            public void success(final List<Animal> animals, Response response) {
                // Stores the first header named etag, compared case-insensitively. The next call
                // sends it so the server can answer 304 when nothing has changed.
                for (Header header: response.getHeaders()) {
                    if (header.getName().toLowerCase().equals("etag")) {
                        SharedPreferences.Editor editor = SLApplication.getAppContext().getSharedPreferences("SLPREFS", Context.MODE_PRIVATE).edit();
                        editor.putString("animal_etag", header.getValue());
                        editor.apply();
                        break;
                    }
                }

                // The rows are saved inside one transaction on a new thread, and callback.success
                // is called from that thread after the commit. Callers that touch UI must switch
                // threads themselves. shouldRetry is reset at once on the calling thread, without
                // waiting for the save.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActiveAndroid.beginTransaction();
                        for (Animal a:animals) {
                            a.saveModel();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                        ActiveAndroid.endTransaction();
                        callback.success(animals, response);
                    }
                }).start();
                shouldRetry = true;
            }

            @Override
            public void failure(RetrofitError error) {
                // A 304 with an empty Animal table means the stored ETag no longer matches the
                // local data. The ETag is cleared and the request retried once. A later success
                // sets shouldRetry again. Any other failure is handed to the callback.
                if (error.getResponse() != null && error.getResponse().getStatus() == 304 && new Select().from(Animal.class).execute().size() == 0 && shouldRetry) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("animal_etag", "");
                    editor.apply();
                    animals(callback);
                    shouldRetry = false;
                } else {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * Top-level animals are rows whose id column equals their root. Known ids are then moved in
     * this order: deer to 0, waterfowl to 1, predator to 2, hog to 3, turkey to 1, and big game to
     * 5, or to the end when five or fewer remain. Example: ids [1,2,3,4,5,6,7] become
     * [2,1,3,4,5,6,7], then [2,6,1,3,4,5,7], then [2,6,4,1,3,5,7], then [2,6,4,3,1,5,7], then
     * [2,5,6,4,3,1,7], and finally [2,5,6,4,3,1,7].
     */
    public static List<Animal> topLevelAnimals() {
        if (topLevelAnimals == null || topLevelAnimals.size() == 0) {
            topLevelAnimals = new Select().from(Animal.class).where("Id=root").execute();
            Animal deer = find(Animal.class, (long) DEER);
            if (deer != null && topLevelAnimals.contains(deer)) {
                topLevelAnimals.remove(deer);
                topLevelAnimals.add(0, deer);
            }

            Animal waterfowl = find(Animal.class, (long) WATERFOWL);
            if (waterfowl != null && topLevelAnimals.contains(waterfowl)) {
                topLevelAnimals.remove(waterfowl);
                topLevelAnimals.add(1, waterfowl);
            }

            Animal predator = find(Animal.class, (long) PREDATOR);
            if (predator != null && topLevelAnimals.contains(predator)) {
                topLevelAnimals.remove(predator);
                topLevelAnimals.add(2, predator);
            }

            Animal feralhogs = find(Animal.class, (long) HOG);
            if (feralhogs != null && topLevelAnimals.contains(feralhogs)) {
                topLevelAnimals.remove(feralhogs);
                topLevelAnimals.add(3, feralhogs);
            }

            Animal turkey = find(Animal.class, (long) TURKEY);
            if (turkey != null && topLevelAnimals.contains(turkey)) {
                topLevelAnimals.remove(turkey);
                topLevelAnimals.add(1, turkey);
            }

            Animal bigGame = find(Animal.class, (long) BIG_GAME);
            if (bigGame != null && topLevelAnimals.contains(bigGame)) {
                topLevelAnimals.remove(bigGame);
                if (5 < topLevelAnimals.size()) {
                    topLevelAnimals.add(5, bigGame);
                } else {
                    topLevelAnimals.add(bigGame);
                }
            }
        }
        return topLevelAnimals;
    }

    /**
     * Collects the root, then each direct child followed by that child's own children, from
     * ParentChild rows. Deeper levels are not read and duplicates are kept. Example: root 1 with
     * children 2 and 3, where 3 has child 9, gives "(1, 2, 3, 9)", formatted for an SQL IN clause.
     */
    public static String childrenIds(Long root_id) {
        List<ParentChild> parentChilds = new Select().from(ParentChild.class).where("parent_id=?", root_id).execute();
        ArrayList<Long> childIds = new ArrayList<>();
        childIds.add(root_id);
        for (ParentChild pc: parentChilds) {
            childIds.add(pc.child_id);

            List<ParentChild> subChild = new Select().from(ParentChild.class).where("parent_id=?", pc.child_id).execute();
            if (subChild != null) {
                for (ParentChild spc: subChild) {
                    childIds.add(spc.child_id);
                }
            }
        }

        return childIds.toString().replace("[","(").replace("]",")");
    }

    /**
     * Looks up the parent row by key. When no such row exists, as for a root animal, it returns
     * this animal itself, so the result is not null.
     */
    public Animal getParent() {
        Animal ret = find(Animal.class, parent);
        if (ret == null) {
            return this;
        } else {
            return ret;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Saves the row first and then the related rows. Attribute links and ParentChild rows use the
     * id field, which is the server id, and that same id is returned instead of the client_id key.
     */
    @Override
    public Long saveModel() {
        super.save();
        if (meta != null) {
            saveTypes("scoutmark", meta.scoutmarks);
            saveTypes("method", meta.methods);
            saveTypes("activity", meta.activities);
            saveTypes("hunting_tool", meta.hunting_tools);
            saveTypes("maturity", meta.maturities);
            saveTypes("decoy_type", meta.decoy_types);
            saveTypes("type", meta.types);
            saveTypes("tide", meta.tides);
            saveTypes("call_type", meta.call_types);
            saveTypes("kill_over", meta.kill_overs);
            saveTypes("color_phase", meta.color_phases);
            saveTypes("color", meta.colors);
            saveTypes("flies", meta.flies);
            saveTypes("baits", meta.baits);
            saveTypes("lures", meta.lures);
            saveTypes("water_clarities", meta.water_clarities);

            // Each key is a method name. Its "activities" and "maturities" arrays become Attribute
            // rows with type set to that key. Like saveTypes, an existing row is reused.
            if (meta.attributes_by_type != null) {
                for(Map.Entry<String, JsonElement> entry: meta.attributes_by_type.entrySet()) {
                    String method = entry.getKey();
                    JsonArray activities = entry.getValue().getAsJsonObject().getAsJsonArray("activities");
                    JsonArray maturities = entry.getValue().getAsJsonObject().getAsJsonArray("maturities");
                    if (activities != null) {
                        for (int i=0;i<activities.size();i++) {
                            Attribute a = new Select().from(Attribute.class).where("key=? AND name=? AND type=?", "activity", activities.get(i).getAsString(), method).executeSingle();
                            if (a == null) {
                                a = new Attribute("activity", activities.get(i).getAsString());
                                a.type = method;
                            }
                            saveAttributeMeta(a.saveModel());
                        }
                    }
                    if (maturities != null) {
                        for (int i=0;i<maturities.size();i++) {
                            Attribute a = new Select().from(Attribute.class).where("key=? AND name=? AND type=?", "maturity", maturities.get(i).getAsString(), method).executeSingle();
                            if (a == null) {
                                a = new Attribute("maturity", maturities.get(i).getAsString());
                                a.type = method;
                            }
                            saveAttributeMeta(a.saveModel());
                        }
                    }
                }
            }
        }
        // Each child has a single ParentChild row, found by child_id. An existing row is pointed
        // at this animal instead of a second row being added.
        for (Long child:children) {
            ParentChild pc = new Select().from(ParentChild.class).where("child_id=?", child).executeSingle();
            if (pc == null) {
                pc = new ParentChild();
            }
            pc.parent_id = id;
            pc.child_id = child;
            pc.saveModel();
        }
        return id;
    }

    /**
     * A null list is skipped. Attribute rows are shared between animals: a row with the same key
     * and name is reused instead of being inserted again. This lookup ignores type, so it can also
     * match a typed row made from attributes_by_type.
     */
    private void saveTypes(String key, ArrayList<String> types) {
        if (types == null) {
            return;
        }
        for (String type:types) {
            Attribute a = new Select().from(Attribute.class).where("key=? AND name=?",key, type).executeSingle();
            if (a == null) {
                a = new Attribute(key, type);
            }
            saveAttributeMeta(a.saveModel());
        }
    }

    /**
     * The parameter id is the attribute's id, and this.id is the animal's. The link row is
     * inserted only when it does not exist yet, so repeated syncs do not duplicate it.
     */
    private void saveAttributeMeta(Long id) {
        AnimalAttribute aa = new Select().from(AnimalAttribute.class).where("animal_id=? AND attribute_id=?", this.id, id).executeSingle();
        if (aa == null) {
            aa = new AnimalAttribute(this.id, id);
            aa.saveModel();
        }
    }

}
