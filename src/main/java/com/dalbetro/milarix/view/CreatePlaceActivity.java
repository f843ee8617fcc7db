/*
 * Screen for creating a new place or editing a stored one; a stored Annotation found through the
 * "place_id" extra switches it to edit mode. onCreate wires the views in setupUI, optionally fills
 * them from that annotation, and reads the coordinates from the extras. Saving goes through
 * createPlace, which waits while a photo is still uploading (photoUploaded resumes it), checks the
 * name and first creates a missing group on the server. uploadPlace then builds or updates the
 * Annotation and sends it to the API, or stores it locally and queues it for OfflineManager when
 * there is no connection. Every successful save ends in closeActivity, which returns the
 * annotation's id as the result.
 */
package com.dalbetro.milarix.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.api.RestAdapterSingleton;
import com.dalbetro.milarix.dialogs.DisplayTextDialog;
import com.dalbetro.milarix.models.Annotation;
import com.dalbetro.milarix.models.Cluster;
import com.dalbetro.milarix.models.Media;
import com.dalbetro.milarix.models.User;
import com.dalbetro.milarix.util.ActivityUtils;
import com.dalbetro.milarix.util.D;
import com.dalbetro.milarix.util.MapDownloadService;
import com.dalbetro.milarix.util.OfflineManager;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.SLToast;
import com.dalbetro.milarix.util.Statics;
import com.dalbetro.milarix.view.reusableviews.PerfectWindView;
import com.dalbetro.milarix.view.reusableviews.PhotoView;
import com.dalbetro.milarix.view.reusableviews.SLFormCheckbox;
import com.dalbetro.milarix.view.reusableviews.SLInputSpinner;
import com.dalbetro.milarix.view.reusableviews.SLInputTextView;
import com.dalbetro.milarix.view.reusableviews.TextView;
import com.dalbetro.milarix.view.settings.GroupsActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePlaceActivity extends PhotoActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private PerfectWindView perfectWindView;
    private SLInputSpinner groupSpinner;
    private SLFormCheckbox perfectWindCheckbox, outfitterCheckbox, availableOfflineCheckbox;
    private SLInputTextView
            placeDescriptionInputTextView,
            placeNameInputTextView;
    private SLInputSpinner locationTypeInputSpinner;

    private TextView addLocationButton;

    /**
     * Read from the extras, defaulting to 0. Only a new place uses them; an edit never changes the
     * stored position.
     */
    private double latitude;
    private double longitude;

    /**
     * Request code for GroupsActivity, matched in onActivityResult.
     */
    private static final int GROUP = 200;
    /**
     * Mirrors the group spinner's entries, so a spinner position indexes this list directly. Index
     * 0 is a blank entry, index 1 is "New Group", and the stored groups follow.
     */
    private List<Cluster> groups;
    /**
     * Non-null means edit mode; uploadPlace updates this object instead of creating a new one.
     */
    private Annotation annotation;
    private boolean isTrailcam;
    /**
     * Holds at most the id of the latest uploaded photo and is sent only when a new place is
     * created.
     */
    private ArrayList<Long> media_ids = new ArrayList<>();

    /**
     * Set when Save is pressed during a photo upload; photoUploaded clears it and calls
     * createPlace again.
     */
    private boolean uploadPlace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_place);

        // A screen view is reported to analytics before any UI work.
        Tracker t = SLApplication.getInstance().getDefaultTracker();

        // Set screen name.
        String activityName = "Image~" + getClass().getSimpleName();

        t.setScreenName(activityName);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Runs before the extras are read because the trail-camera preset and populateFields both
        // write into these views.
        setupUI();

        isTrailcam = getIntent().getBooleanExtra("trailcam", false);

        if (isTrailcam) locationTypeInputSpinner.setSelectedItem("Trail Camera");

        // 0 is the "new place" value; an id that finds no stored annotation also leaves the screen
        // in create mode.
        Long annotationId = getIntent().getLongExtra("place_id", 0);

        if (annotationId != 0) {
            annotation = Annotation.find(Annotation.class, annotationId);

            if (annotation != null) populateFields();
        }

        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title combines create or edit with the kind of place, such as "Edit Trail Camera".
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            String placeKind = "Place";
            if (isTrailcam) placeKind = "Trail Camera";
            if (annotation == null) ab.setTitle("New " + placeKind);
            else ab.setTitle("Edit " + placeKind);
        }
    }

    /**
     * Called from onCreate before the annotation is loaded, so populateFields sets the edit-mode
     * button label.
     */
    private void setupUI() {
        addLocationButton = (TextView) findViewById(R.id.add_location_button);
        photoView = (PhotoView) findViewById(R.id.photo_button);

        groupSpinner = (SLInputSpinner) findViewById(R.id.group_spinner);

        placeNameInputTextView = (SLInputTextView) findViewById(R.id.location_name_input_textview);
        availableOfflineCheckbox = (SLFormCheckbox) findViewById(R.id.available_offline_checkbox);
        outfitterCheckbox = (SLFormCheckbox) findViewById(R.id.outfitter_checkbox);
        locationTypeInputSpinner = (SLInputSpinner) findViewById(R.id.location_type_input_spinner);
        placeDescriptionInputTextView = (SLInputTextView) findViewById(R.id.location_description_input_textview);

        perfectWindCheckbox = (SLFormCheckbox) findViewById(R.id.perfect_wind_checkbox);
        perfectWindView = (PerfectWindView) findViewById(R.id.perfect_wind_container);

        // The outfitter option is hidden for the fishing build and, below, for users who are not
        // outfitters.
        if (getString(R.string.app_type).equals("fishing"))
            outfitterCheckbox.setVisibility(View.GONE);

        addLocationButton.setOnClickListener(this);
        photoView.setOnClickListener(this);

        if (!User.currentUser().isOutfitter()) outfitterCheckbox.setVisibility(View.GONE);

        perfectWindCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    perfectWindView.setVisibility(View.VISIBLE);
                    // The wind selector only shows while the box is checked; populateFields sets
                    // the box, which also fires this listener.
                    perfectWindView.performRotations();
                } else {
                    perfectWindView.setVisibility(View.GONE);
                }
            }
        });

        groups = Cluster.groups();
        // The two placeholders are inserted at index 0 in turn, so the blank entry ends up first
        // and "New Group" second.
        groups.add(0, new Cluster("New Group"));
        groups.add(0, new Cluster(""));
        groupSpinner.setEntries(groups);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cluster cluster = groups.get(position);
                // Picking "New Group" opens the group editor with should_return set, and
                // onActivityResult handles the result.
                if (cluster.name.equals("New Group")) {
                    Intent intent = new Intent(view.getContext(), GroupsActivity.class);
                    intent.putExtra("should_return", true);
                    startActivityForResult(intent, GROUP);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        groupSpinner.setOnInfoButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DisplayTextDialog(view.getContext(), getString(R.string.group_dialog_title), getString(R.string.group_dialog_description)).show();
            }
        });

        if (annotation != null) {
            addLocationButton.setText("Save");
        }
    }

    private void populateFields() {
        addLocationButton.setText(getString(R.string.save_place));
        placeNameInputTextView.setText(annotation.getTitle());
        availableOfflineCheckbox.setChecked(annotation.isStore_map_data_offline());
        placeDescriptionInputTextView.setText(annotation.getDetails());
        locationTypeInputSpinner.setSelectedText(annotation.getCategory());

        // A Personal place's type is locked, and the info button explains why.
        if (annotation.getCategory().equals("Personal")) {
            locationTypeInputSpinner.setEditable(false);
            locationTypeInputSpinner.hideInfoButton(false);
            locationTypeInputSpinner.setOnInfoButtonClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DisplayTextDialog(v.getContext(), "Once you've created a personal place, you can't change the type of the place!").show();
                }
            });
        }

        if (annotation.getMedia() != null) photoView.setBackgroundImage(annotation.getMedia());

        perfectWindCheckbox.setChecked(annotation.isPerfectWindEnabled());
        perfectWindView.setPerfectWindDirections(annotation.getPerfectWindDirections());
        outfitterCheckbox.setChecked(annotation.is_outfitter_place);
        // The group is selected only when the place has one; otherwise the spinner keeps the blank
        // first entry.
        if (annotation.getGroup() != null) {
            groupSpinner.setSelectedItem(annotation.getGroup());
        }
    }

    public void createPlace() {
        // The save is deferred while a photo uploads, because media_ids is only filled once the
        // upload finishes.
        if (uploadingPhoto) {
            uploadPlace = true;
            return;
        }

        // Only the name is checked here; the location type is checked in uploadPlace.
        if (placeNameInputTextView.getText().length() == 0) {
            SLToast.showError(findViewById(android.R.id.content), "Please enter a name");
            return;
        }

        // A group name with no local match is created on the server first. The place is uploaded
        // only from that callback, using the returned cluster. Empty group text skips creation and
        // passes the lookup result on; a null result leaves cluster_id null. The "New Group" entry
        // left selected after a cancelled group screen counts as empty.
        Cluster selected = new Select().from(Cluster.class).where("name=?", groupSpinner.getText()).executeSingle();
        if (selected == null && groupSpinner.getText().length() > 0 && !groupSpinner.getText().equals("New Group")) {
            Cluster cluster = new Cluster(groupSpinner.getText());
            SharedPreferences sharedPreferences = getSharedPreferences("SLPREFS", MODE_PRIVATE);
            // The user id comes from the SLPREFS preferences, defaulting to 0.
            Long user_id = sharedPreferences.getLong("user_id", new Long(0));
            RestAdapterSingleton.getInstance().apiService.createCluster(user_id, cluster, new Callback<Cluster>() {
                @Override
                public void success(Cluster cluster, Response response) {
                    // The returned cluster is stored locally under its server id before the place
                    // refers to it. The broadcast lets other screens reload their group lists.
                    cluster.saveModel(cluster.id);
                    uploadPlace(cluster);

                    Intent bc = new Intent("GROUPS_UPDATED_NOTIFICATION");
                    LocalBroadcastManager.getInstance(CreatePlaceActivity.this).sendBroadcast(bc);

                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the error is shown and the place is not sent.
                    SLToast.showError(findViewById(android.R.id.content), error);
                }
            });
        } else {
            uploadPlace(selected);
        }
    }

    @Override
    protected void photoUploaded(Media media) {
        super.photoUploaded(media);

        // A null media leaves any earlier photo id in place.
        if (media != null) {
            media_ids.clear();
            media_ids.add(media.id);

        }

        if (uploadPlace) {
            uploadPlace = false;
            createPlace();
        }
    }

    private void uploadPlace(final Cluster cluster) {

        // This check runs after createPlace may already have created a new group on the server.
        if (locationTypeInputSpinner.getText().length() == 0) {
            SLToast.showError(findViewById(android.R.id.content), "Please select a location type!");
            return;
        }

        User user = User.currentUser();
        Long cluster_id = null;

        // With no cluster, cluster_id stays null and the place is saved without a group.
        if (cluster != null) {
            cluster_id = cluster.id;
        }

        SLToast.showProgress(findViewById(android.R.id.content), "Saving Place");

        if (annotation == null) {

            // Records a create event for analytics before the request is sent.
            D.logEvent(D.Category.PLACE, D.Action.CREATE, new Long(0));

            final Annotation newAnnotation = Annotation.createPlace(
                    locationTypeInputSpinner.getText(),
                    latitude,
                    longitude,
                    placeNameInputTextView.getText(),
                    placeDescriptionInputTextView.getText(),
                    cluster_id,
                    outfitterCheckbox.isChecked(),
                    perfectWindCheckbox.isChecked(),
                    perfectWindView.getPerfectWinds(),
                    availableOfflineCheckbox.isChecked(),
                    media_ids);


            // Offline, the place is stored locally under "create_queue" and the screen closes at
            // once as if it had been saved.
            if (!Statics.hasInternetConnection(CreatePlaceActivity.this)) {
                newAnnotation.saveModel();
                OfflineManager.addToQueue(newAnnotation.id, Annotation.class, "create_queue");
                closeActivity(newAnnotation);
                return;
            }

            RestAdapterSingleton.getInstance().apiService.createAnnotation(user.id, newAnnotation, new Callback<Annotation>() {
                @Override
                public void success(final Annotation object, Response response) {
                    // The server's copy, with its id, is what gets stored locally. A map download
                    // starts only when offline map data was requested.
                    object.saveModel();
                    if (object.isStore_map_data_offline()) {
                        // Call cache service to download map
                        Intent intent = new Intent(getApplicationContext(), MapDownloadService.class);
                        intent.putExtra("annotation_id", object.id);
                        startService(intent);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeActivity(object);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    SLToast.showError(findViewById(android.R.id.content), error);
                }
            });

        } else {

            // Edit mode changes the loaded annotation in place; latitude, longitude and media_ids
            // from photoUploaded are not used here.
            D.logEvent(D.Category.PLACE, D.Action.UPDATE, new Long(0));

            annotation.title = placeNameInputTextView.getText();
            annotation.details = placeDescriptionInputTextView.getText();
            annotation.category = locationTypeInputSpinner.getText();
            annotation.cluster_id = cluster_id;
            annotation.is_outfitter_place = outfitterCheckbox.isChecked();
            annotation.perfect_wind_enabled = perfectWindCheckbox.isChecked();
            annotation.perfect_wind_directions = perfectWindView.getPerfectWinds();
            annotation.store_map_data_offline = availableOfflineCheckbox.isChecked();

            // Takes the current photo from PhotoActivity, then appends the existing photo. For
            // example, new photo 7 and existing photo 3 give [7, 3].
            ArrayList<Long> mediaIds = new ArrayList<>();
            if (media != null)
                mediaIds.add(media.id);
            annotation.media_ids = mediaIds;

            // Always save existing photos
            if (annotation.getMedia() != null) {
                annotation.media_ids.add(annotation.getMedia().id);
            }

            // Offline edits are stored locally and queued under "update_queue", separate from the
            // create queue.
            if (!Statics.hasInternetConnection(CreatePlaceActivity.this)) {
                annotation.saveModel();
                OfflineManager.addToQueue(annotation.id, Annotation.class, "update_queue");
                closeActivity(annotation);
                return;
            }


            // Sends the user id and the place id with the changed annotation; success mirrors the
            // create path.
            RestAdapterSingleton.getInstance().apiService.updateAnnotation(user.id, annotation.id, annotation, new Callback<Annotation>() {
                @Override
                public void success(Annotation object, Response response) {
                    object.saveModel();
                    if (object.isStore_map_data_offline()) {
                        // Call cache service to download map
                        Intent intent = new Intent(getApplicationContext(), MapDownloadService.class);
                        intent.putExtra("annotation_id", object.id);
                        startService(intent);
                    }
                    closeActivity(object);
                }

                @Override
                public void failure(RetrofitError error) {
                    SLToast.showError(findViewById(android.R.id.content), error);
                }
            });
        }
    }

    /**
     * Both create and edit return "object_id" with isEdited set to true before the screen
     * finishes.
     */
    private void closeActivity(Annotation annotation) {
        SLToast.showSuccess(findViewById(android.R.id.content), "Place saved!");
        Intent return_intent = new Intent();
        return_intent.putExtra("object_id", annotation.id);
        return_intent.putExtra("isEdited", true);

        setResult(RESULT_OK, return_intent);

        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The save button and the photo button share this listener, told apart by view id.
        switch (id) {
            case R.id.add_location_button:
                createPlace();
                break;
            case R.id.photo_button:
                takePhoto();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation hides the keyboard and closes without saving; the item is still passed
            // to super.
            case android.R.id.home:
                ActivityUtils.hideKeyboard(this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful group-editor result carrying data refreshes the group list.
        if (requestCode == GROUP && resultCode == RESULT_OK && data != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is rebuilt with both placeholders because the group editor may have
                    // added groups. The returned group_id then selects the new entry.
                    groups = Cluster.groups();
                    groups.add(0, new Cluster("New Group"));
                    groups.add(0, new Cluster(""));
                    groupSpinner.setEntries(groups);
                    Cluster group = Cluster.find(Cluster.class, data.getLongExtra("group_id", 0));
                    groupSpinner.setSelectedItem(group);
                }
            });
        }

    }
}
