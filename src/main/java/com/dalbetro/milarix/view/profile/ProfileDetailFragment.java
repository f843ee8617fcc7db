/*
 * Shows the signed-in user's photo, name and email above a five-tab pager of place lists, and
 * sends an analytics screen view each time the layout is inflated. A caller builds it through
 * newInstance with an optional notification code. onViewCreated fills the header only when a
 * current user exists, then always builds the pager. For six of the codes, initializePager stores
 * a matching animal id in GlobalAnimalSingleton and moves NavigationActivity's animal spinner to
 * it; after a short delay it may switch tabs. The settings menu item opens the settings screen.
 */
package com.dalbetro.milarix.view.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.User;
import com.dalbetro.milarix.models.species.Animal;
import com.dalbetro.milarix.settings.SettingsFragment;
import com.dalbetro.milarix.util.CircleTransform;
import com.dalbetro.milarix.util.GlobalAnimalSingleton;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.view.NavigationActivity;
import com.dalbetro.milarix.view.place.frags.LocationsFragment;
import com.dalbetro.milarix.view.place.frags.LogsFragment;
import com.dalbetro.milarix.view.place.frags.MapMarxFragment;
import com.dalbetro.milarix.view.place.frags.MarksFragment;
import com.dalbetro.milarix.view.place.frags.ScoutTracksFragment;
import com.dalbetro.milarix.view.reusableviews.TextView;
import com.squareup.picasso.Picasso;

public class ProfileDetailFragment extends Fragment {

    private User user;
    private TextView nameTextView;
    private TextView emailTextView;
    private ImageView profileImageView;

    private TabLayout tabs;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;

    private String notificationType;

    /**
     * The code is kept only in a field, not in the fragment arguments, so an instance the
     * framework rebuilds through the empty constructor has a null code and skips the animal and
     * tab selection.
     */
    public static ProfileDetailFragment newInstance(String notificationType) {
        ProfileDetailFragment f = new ProfileDetailFragment();
        f.notificationType = notificationType;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive menu clicks, so the settings handler
        // below would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_detail, container, false);

        Tracker t = SLApplication.getInstance().getDefaultTracker();
        // The screen name is the prefix plus the class's simple name, so it reads
        // "Image~ProfileDetailFragment".
        t.setScreenName("Image~" +this.getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentUser may return null; the header then keeps its layout defaults, but the pager is
        // still built.
        user = User.currentUser();
        if (user != null) {
            setupUI();
        }
        initializePager();
    }

    private void setupUI() {

        // Views are looked up through the activity rather than the inflated view, so these ids
        // must be reachable from the activity's view tree.
        profileImageView = (ImageView) getActivity().findViewById(R.id.profile_image);
        // With no medium, no image is loaded. Otherwise Picasso shows the placeholder until the
        // thumbnail arrives, then draws it cropped by CircleTransform.
        if (user.getMedium() != null) {
            Picasso.with(getActivity())
                    .load(user.getMedium().thumb)
                    .placeholder(R.mipmap.cell_placeholder_image)
                    .transform(new CircleTransform())
                    .into(profileImageView);
        }

        nameTextView = (TextView) getActivity().findViewById(R.id.name_textview);
        emailTextView = (TextView) getActivity().findViewById(R.id.email_textview);
        nameTextView.setText(user.fullName());
        emailTextView.setText(user.getEmail());
    }

    private void initializePager() {

        // Initialize the ViewPager and set an adapter
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {


            // Positions 0 to 4 each create a new tab fragment. Any other position falls back to a
            // locations list.
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = LocationsFragment.newInstance();
                        break;
                    case 1:
                        fragment = LogsFragment.newInstance();
                        break;
                    case 2:
                        fragment = MarksFragment.newInstance();
                        break;
                    case 3:
                        fragment = ScoutTracksFragment.newInstance();
                        break;
                    case 4:
                        fragment = MapMarxFragment.newInstance();
                        break;
                    default:
                        fragment = LocationsFragment.newInstance();
                        break;
                }
                return fragment;
            }

            // Titles use the same position order as getItem, so both switches must change together
            // when a tab is added or moved.
            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.locations).toUpperCase();
                    case 1:
                        return getString(R.string.logs).toUpperCase();
                    case 2:
                        return getString(R.string.scoutmarx).toUpperCase();
                    case 3:
                        return getString(R.string.scouttrax).toUpperCase();
                    case 4:
                        return getString(R.string.mapmarx).toUpperCase();
                    default:
                        return getString(R.string.locations).toUpperCase();

                }
            }

            @Override
            public int getCount() {
                // This must equal the number of cases handled above; a larger value would show
                // extra locations tabs through the default branches.
                return 5;
            }
        };

        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        // A limit of 4 is the page count minus one, so once created, all five tab fragments stay
        // alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        tabs = (TabLayout) getActivity().findViewById(R.id.tabs);

        viewPager.setAdapter(adapter);

        // Called after setAdapter so the tabs can read the five titles from the adapter.
        tabs.setupWithViewPager(viewPager);

        // With a null code, the spinner, the shared animal id and the current tab are all left
        // unchanged, and the pager opens on tab 0.
        if (notificationType != null) {
            // Each of these six codes selects exactly one Animal constant. The nested branches
            // below only choose which one.
            if (notificationType.equals("119") || notificationType.equals("123") || notificationType.equals("124") || notificationType.equals("125") || notificationType.equals("126") || notificationType.equals("127")) {
                if (notificationType.equals("119")) {
                    GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.DEER);
                } else if (notificationType.equals("123")) {
                    GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.BIG_GAME);
                } else if (notificationType.equals("124")) {
                    GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.WATERFOWL);
                } else {
                    if (notificationType.equals("125")) {
                        GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.PREDATOR);
                    } else {
                        if (notificationType.equals("126")) {
                            GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.HOG);
                        } else {
                            if (notificationType.equals("127")) {
                                GlobalAnimalSingleton.getInstance().animalId = Long.valueOf(Animal.TURKEY);
                            }
                        }
                    }
                }
                // The spinner index is the chosen animal's position in topLevelAnimals. For
                // example, if the stored animal is third in that list, the spinner moves to index
                // 2.
                NavigationActivity.animalSpinner.setSelection(Animal.topLevelAnimals().indexOf(Animal.find(Animal.class, GlobalAnimalSingleton.getInstance().animalId)));
                // Rewriting the code makes the delayed task below treat all six animal codes like
                // "129" and open tab 1.
                notificationType = "129";
            }
            // The runnable reads the field when it runs, 300 ms after posting, and so sees the
            // rewritten value. Codes other than "129" and "118" leave the pager on tab 0.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notificationType.equals("129")) {
                        // Index 1 is the logs tab, and index 2 below is the marks tab; both
                        // switches scroll with animation.
                        viewPager.setCurrentItem(1, true);
                    }
                    else if (notificationType.equals("118")) {
                        viewPager.setCurrentItem(2, true);
                    }
                }
            }, 300);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(getActivity(), SettingsFragment.class));
            // Returning false after starting the settings screen tells the framework the click was
            // not consumed here.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
