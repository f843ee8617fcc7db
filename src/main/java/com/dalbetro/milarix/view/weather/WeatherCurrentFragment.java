/*
 * A support fragment that shows current conditions for one coordinate: wind and scent cone, moon,
 * sun and UV, precipitation, pressure, solunar times, tides, a static satellite map and ads. Data
 * comes in through the factory methods and the setters; the current and hourly setters re-run
 * updateWeatherFields, which pushes values into views that setupUI looked up, so those setters
 * depend on setupUI having run. The inflated layout is kept in a static field and handed to later
 * instances until onDestroy clears it. The map arrives asynchronously in onMapReady, and both that
 * method and updateWeatherFields move the camera, so whichever runs last places it. A notification
 * type code given at creation makes each update scroll to one section after a short delay.
 */
package com.dalbetro.milarix.view.weather;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.newweather.Current;
import com.dalbetro.milarix.models.newweather.Forecast;
import com.dalbetro.milarix.models.newweather.Tide;
import com.dalbetro.milarix.models.weather.ForecastDay;
import com.dalbetro.milarix.models.weather.Solunar;
import com.dalbetro.milarix.models.weather.Weather;
import com.dalbetro.milarix.util.AdManager;
import com.dalbetro.milarix.util.D;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.Statics;
import com.dalbetro.milarix.view.reusableviews.ScentConeView;
import com.dalbetro.milarix.view.reusableviews.TextView;
import com.dalbetro.milarix.view.reusableviews.weather.MoonView;
import com.dalbetro.milarix.view.reusableviews.weather.MosquitoMeterView;
import com.dalbetro.milarix.view.reusableviews.weather.PrecipationView;
import com.dalbetro.milarix.view.reusableviews.weather.SolunarView;
import com.dalbetro.milarix.view.reusableviews.weather.SunView;
import com.dalbetro.milarix.view.reusableviews.weather.TideView;
import com.dalbetro.milarix.view.reusableviews.weather.WeatherPopupView;

import java.util.GregorianCalendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeatherCurrentFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Defaults to true; only the four-argument factory with a boolean changes it, and setupUI
     * reads it to show or hide the solunar container.
     */
    private boolean showSolunar = true;

    private Current currentWeather;
    private Forecast hourlyForecasts;
    private Forecast dailyForecasts;
    private List<Tide> tides;
    /**
     * Boxed so null can mean no coordinates, which is the case after the no-argument constructor;
     * camera moves and the cached forecast lookup are skipped while either value is null.
     */
    private Double latitude;
    private Double longitude;
    private Weather weather;
    /**
     * Stays null until the dated ad has been added; once it is set, later updates do not add a
     * second ad.
     */
    private LinearLayout carharttAdView;

    private WeatherPopupView weatherView;
    private ScentConeView scentConeView;
    private MoonView moonView;
    private SolunarView solunarView;
    private TideView tideView;
    private SunView sunView;
    private MosquitoMeterView mMosquitoMeterView;
    private TextView rainfallTextView;
    private TextView snowfallTextView;
    private TextView pressureTrendTextView;
    private TextView feelsLikeTextView;
    private TextView pressureTextView;
    private TextView humidityTextView;
    private TextView cloudTextView;
    private TextView dewTextView;
    private TextView gustsTextView;
    private TextView rainForecastLabel;
    private TextView snowForecastLabel;
    private PrecipationView hour1PrecipView;
    private PrecipationView hour2PrecipView;
    private PrecipationView hour3PrecipView;
    private PrecipationView hour4PrecipView;
    private PrecipationView hour5PrecipView;

    private LinearLayout precipContainer;
    /**
     * Only the codes "110", "117" and "120" change behaviour, each by scrolling the root view in
     * updateWeatherFields.
     */
    private String pushNotificationType;

    private AdManager adManager;
    private MapFragment mapFragment;
    private GoogleMap map;

    private WeatherCurrentFragmentInterface weatherCurrentFragmentInterface;

    // If our view is still here, don't inflate it again.
    private static View view;

    public WeatherCurrentFragment() {
    }

    public static WeatherCurrentFragment newInstance(Current currentWeather, double latitude, double longitude, boolean showSolunar) {
        WeatherCurrentFragment fragment = new WeatherCurrentFragment();
        fragment.currentWeather = currentWeather;
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        fragment.showSolunar = showSolunar;
        return fragment;
    }

    /**
     * Leaves showSolunar at its default of true.
     */
    public static WeatherCurrentFragment newInstance(Current currentWeather, double latitude, double longitude) {
        WeatherCurrentFragment fragment = new WeatherCurrentFragment();
        fragment.currentWeather = currentWeather;
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        return fragment;
    }

    /**
     * No current conditions are set here, so updateWeatherFields fills only the weather view until
     * setCurrentWeather supplies data.
     */
    public static WeatherCurrentFragment newInstance(double latitude, double longitude, String pushNotificationType) {
        WeatherCurrentFragment fragment = new WeatherCurrentFragment();
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        fragment.pushNotificationType = pushNotificationType;
        return fragment;
    }

    public static WeatherCurrentFragment newInstance(WeatherCurrentFragmentInterface weatherCurrentFragmentInterface, double latitude, double longitude) {
        WeatherCurrentFragment fragment = new WeatherCurrentFragment();
        fragment.weatherCurrentFragmentInterface = weatherCurrentFragmentInterface;
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaches the kept view from its old parent first. If the inflation below throws, that
        // old view is returned and can be attached again without already having a parent; if the
        // first inflation fails, null is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_weather_current, container, false);
        } catch (InflateException e) {
        }
        return view;

    }


    /**
     * The kept view holds its activity, so it goes when that activity does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A configuration change also recreates the activity, so the kept view is dropped in that
        // case as well as on finish.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
            view = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logged every time a view is created, including when the kept view is reused.
        D.logEvent(D.Category.WEATHER, D.Action.CURRENT_VIEWED, 0L);

        setupUI();

        adManager = new AdManager(getContext());
        PublisherAdView adView2 = (PublisherAdView) getView().findViewById(R.id.adView);
        PublisherAdView ram_adView = (PublisherAdView) getView().findViewById(R.id.ram_adView);
        // With ad removal owned, both banners and the click overlay are hidden and no request is
        // made.
        if (!SLApplication.getInstance().ownsAdRemoval()) {
            PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
            adView2.loadAd(adRequest2);
            PublisherAdRequest ram_adRequest = new PublisherAdRequest.Builder().build();
            ram_adView.loadAd(ram_adRequest);

            getView().findViewById(R.id.adClickView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adManager.showAd(5);
                }
            });

        } else {
            adView2.setVisibility(View.GONE);
            ram_adView.setVisibility(View.GONE);
            getView().findViewById(R.id.adClickView).setVisibility(View.GONE);
        }
    }

    private void setupUI() {

        // Views are found through the activity's hierarchy, not the fragment's own view, so they
        // must be reachable from the activity when this runs.
        weatherView = (WeatherPopupView) getActivity().findViewById(R.id.weather_view);
        scentConeView = (ScentConeView) getActivity().findViewById(R.id.scent_cone_view);

        // The map lives in the activity's framework fragment manager, not the support one;
        // getMapAsync calls onMapReady later, so map stays null until then.
        mapFragment = (MapFragment) getActivity().getFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        solunarView = (SolunarView) getActivity().findViewById(R.id.solunar_view);
        tideView = (TideView) getActivity().findViewById(R.id.tide_view);
        sunView = (SunView) getActivity().findViewById(R.id.astronomy_view);
        moonView = (MoonView) getActivity().findViewById(R.id.moon_view);
        mMosquitoMeterView = (MosquitoMeterView) getActivity().findViewById(R.id.mosquito_view);
        rainfallTextView = (TextView) getActivity().findViewById(R.id.rainfall);
        snowfallTextView = (TextView) getActivity().findViewById(R.id.snowfall);
        pressureTrendTextView = (TextView) getActivity().findViewById(R.id.pressure_trend);
        feelsLikeTextView = (TextView) getActivity().findViewById(R.id.feelslike);
        pressureTextView = (TextView) getActivity().findViewById(R.id.pressure);
        humidityTextView = (TextView) getActivity().findViewById(R.id.humidity);
        dewTextView = (TextView) getActivity().findViewById(R.id.dew);
        cloudTextView = (TextView) getActivity().findViewById(R.id.cloud);
        gustsTextView = (TextView) getActivity().findViewById(R.id.gusts);
        rainForecastLabel = (TextView) getActivity().findViewById(R.id.rain_forecast_label);
        snowForecastLabel = (TextView) getActivity().findViewById(R.id.snow_forecast_label);
        hour1PrecipView = (PrecipationView) getActivity().findViewById(R.id.hour_1_precip_view);
        hour2PrecipView = (PrecipationView) getActivity().findViewById(R.id.hour_2_precip_view);
        hour3PrecipView = (PrecipationView) getActivity().findViewById(R.id.hour_3_precip_view);
        hour4PrecipView = (PrecipationView) getActivity().findViewById(R.id.hour_4_precip_view);
        hour5PrecipView = (PrecipationView) getActivity().findViewById(R.id.hour_5_precip_view);
        precipContainer = (LinearLayout) getActivity().findViewById(R.id.hourly_precip_container);
        if (showSolunar) {
            getActivity().findViewById(R.id.solunar_container).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.solunar_container).setVisibility(View.GONE);
        }


        // First render with whatever data the factory method stored; fields still null are skipped
        // by the checks inside.
        updateWeatherFields();
    }

    public void setCurrentWeather(Current currentWeather) {
        this.currentWeather = currentWeather;
        updateWeatherFields();
    }

    public void setHourlyForecasts(Forecast hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
        updateWeatherFields();
    }

    public void setDailyForecasts(Forecast dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
        // Only the moon view uses daily data; a null forecast leaves it as it was, and nothing
        // else is re-rendered.
        if (this.dailyForecasts != null)
            moonView.setForecast(dailyForecasts);
    }

    private void updateWeatherFields() {
        // Called even when currentWeather is null, so the weather view is cleared or kept by its
        // own handling.
        weatherView.setCurrentWeather(currentWeather);
        if (currentWeather != null) {

            // Use hourlyForecasts if available for wind data.
            if (hourlyForecasts != null && hourlyForecasts.getTemperature().size() > 0) {
                // Only the first hourly entry is used, and the temperature list's size stands in
                // for the wind lists' sizes. A speed of 12 shows "12 mph" here, while the fallback
                // branch builds "12mph".
                scentConeView.setScentConeRotation((int) hourlyForecasts.getWindDirection().get(0));
                scentConeView.setWindSpeed(String.valueOf(hourlyForecasts.getWindSpeed().get(0)) + " mph");
                scentConeView.setWindDir(hourlyForecasts.getWindDirectionCardinal().get(0));
            } else {
                scentConeView.setScentConeRotation(currentWeather.getWindDirection());
                scentConeView.setWindSpeed(currentWeather.getWindSpeed() + "mph");
                scentConeView.setWindDir(currentWeather.getWindDirectionCardinal());
            }
            // The moon view is updated only when a phase is present, so it keeps daily data set
            // earlier otherwise.
            if (currentWeather.getMoon_phase() != null) {
                moonView.setCurrent(currentWeather);
            }

            // Skipped while the map is still loading or the coordinates are unset; onMapReady
            // repeats this camera move.
            if (map != null && latitude != null && longitude != null) {
                map.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(latitude, longitude), 19));
            }

            sunView.setCurrentWeather(currentWeather);

            // Shown as an index out of 12, so a UV index of 7 reads "7/12".
            sunView.setUV(currentWeather.getUvIndex() + "/12");

            setPrecipData();

             /* Solunar Forecast */
            Current.getSolunarData(currentWeather, new Callback<Solunar>() {
                @Override
                public void success(Solunar solunar, Response response) {
                    solunarView.setSolunar(solunar, Statics.weatherTimeZone);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            // Set the Mosquito Meter
            mMosquitoMeterView.setCurrentWeather(currentWeather);

            GregorianCalendar calendar = new GregorianCalendar();
            if (Statics.weatherTimeZone != null)
                calendar.setTimeZone(Statics.weatherTimeZone);
        }

        // DFP Hooks
        if (latitude != null && longitude != null) {
            // Needs more than seven cached days and takes index 6, the seventh day, to configure
            // the dated ad. The getView check keeps this from running before the fragment has a
            // view.
            List<ForecastDay> forecastDays = ForecastDay.getCachedForecasts(latitude, longitude);
            if (forecastDays.size() > 7 && carharttAdView == null && getView() != null) {
                ForecastDay forecastDay = forecastDays.get(6);

                carharttAdView = (LinearLayout) getView().findViewById(R.id.carhartt_adView);

                PublisherAdView adView = new PublisherAdView(getContext());
                AdManager.setCarharttAd(adView, forecastDay);
                // The ad is attached only if setCarharttAd gave it an ad unit id; carharttAdView
                // is still set, so no later retry happens.
                if (adView.getAdUnitId() != null) {
                    carharttAdView.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        // The 300 ms delay lets layout finish before scrolling. The root view must be a ScrollView
        // for the cast, and because this block runs on every update, each setter call scrolls
        // again.
        if (pushNotificationType != null && pushNotificationType.equals("110")) {

            getView().postDelayed(new Runnable() {
                public void run() {
                    ((ScrollView) getView()).fullScroll(View.FOCUS_DOWN);
                }
            }, 300);

        }

        // Scrolls to the solunar container's top, and only when that container is shown.
        if (pushNotificationType != null && pushNotificationType.equals("117") && showSolunar) {

            getView().postDelayed(new Runnable() {
                public void run() {
                    View solunarContainer = getActivity().findViewById(R.id.solunar_container);
                    ((ScrollView) getView()).scrollTo(0, (int) solunarContainer.getY());
                }
            }, 300);
        }

        // Scrolls so the mosquito meter's top edge is at the top of the scroll view.
        if (pushNotificationType != null && pushNotificationType.equals("120")) {
            getView().postDelayed(new Runnable() {
                public void run() {
                    ((ScrollView) getView()).scrollTo(0, (int) mMosquitoMeterView.getY());
                }
            }, 300);
        }
    }

    /**
     * A null or empty list hides the tide container. Otherwise tideView.setInfo reports whether it
     * found usable data, and that result decides visibility; the container is changed only while
     * the activity and the container exist.
     */
    public void setTides(List<Tide> tides) {
        this.tides = tides;
        if (this.tides != null && tides.size() > 0) {
            boolean hasTideData = tideView.setInfo(tides);
            if (getActivity() != null && getActivity().findViewById(R.id.tide_container) != null) {
                if (!hasTideData) {
                    getActivity().findViewById(R.id.tide_container).setVisibility(View.GONE);
                } else {
                    getActivity().findViewById(R.id.tide_container).setVisibility(View.VISIBLE);
                }
            }
        } else if (getActivity() != null && getActivity().findViewById(R.id.tide_container) != null) {
            getActivity().findViewById(R.id.tide_container).setVisibility(View.GONE);
        }
    }

    private void setPrecipData() {
        // Both totals cover 24 hours and are shown in inches, for example 0.4 becomes "0.4 in".
        rainfallTextView.setText(currentWeather.getPrecip24Hour() + " in");
        snowfallTextView.setText(currentWeather.getSnow24Hour() + " in");
        // Codes 1, 0 and 2 map to up, right and down arrows; any other code leaves the previous
        // arrow text in place.
        if (getActivity() != null && currentWeather.getPressureTendencyCode() != null) {
            if (currentWeather.getPressureTendencyCode() == 1) {
                pressureTrendTextView.setText(getString(R.string.arrow_up));
            }
            if (currentWeather.getPressureTendencyCode() == 0) {
                pressureTrendTextView.setText(getString(R.string.arrow_right));
            }
            if (currentWeather.getPressureTendencyCode() == 2) {
                pressureTrendTextView.setText(getString(R.string.arrow_down));
            }
        }
        // A missing feels-like value hides the whole parent row, not just the text.
        if (currentWeather.getTemperatureFeelsLike() == null) {
            ((View) feelsLikeTextView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) feelsLikeTextView.getParent()).setVisibility(View.VISIBLE);
            feelsLikeTextView.setText(currentWeather.getTemperatureFeelsLike() + "°");
        }
        pressureTextView.setText(currentWeather.getPressureAltimeter() + "\"");
        humidityTextView.setText(currentWeather.getRelativeHumidity() + "%");
        dewTextView.setText(currentWeather.getTemperatureDewPoint() + "");
        cloudTextView.setText(currentWeather.getCloudCoverPhrase());

        // A missing gust hides both the row and the text; a value of 18 shows "18 mph".
        if (currentWeather.getWindGust() == null) {
            ((View) gustsTextView.getParent()).setVisibility(View.GONE);
            gustsTextView.setVisibility(View.GONE);
        } else {
            ((View) gustsTextView.getParent()).setVisibility(View.VISIBLE);
            gustsTextView.setVisibility(View.VISIBLE);
            gustsTextView.setText(currentWeather.getWindGust() + " mph");
        }

        // Start the hourly precip views
        if (hourlyForecasts != null && hourlyForecasts.getTemperature().size() > 4) {
            precipContainer.setVisibility(View.VISIBLE);
            rainForecastLabel.setText("Today's Rain Forecast");
            snowForecastLabel.setText("Today's Snow Forecast");
            hour1PrecipView.setPrecipData(hourlyForecasts, 0);
            hour2PrecipView.setPrecipData(hourlyForecasts, 1);
            hour3PrecipView.setPrecipData(hourlyForecasts, 2);
            hour4PrecipView.setPrecipData(hourlyForecasts, 3);
            hour5PrecipView.setPrecipData(hourlyForecasts, 4);
        } else {
            rainForecastLabel.setText("Total Rain Forecast");
            snowForecastLabel.setText("Total Snow Forecast");
            precipContainer.setVisibility(View.GONE);
        }
        // End the hourly precip views
    }

    /**
     * Replaces any listener passed to the factory method.
     */
    public void setWeatherCurrentFragmentInterface(WeatherCurrentFragmentInterface weatherCurrentFragmentInterface) {
        this.weatherCurrentFragmentInterface = weatherCurrentFragmentInterface;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored even if the activity is gone, so later updates can still move its
        // camera, but it is configured only while attached.
        map = googleMap;
        if (getActivity() != null) {
            MapsInitializer.initialize(getActivity());

            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            // Check for location permissions provided by the user
            int res = getContext().getPackageManager().checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    getContext().getPackageName());
            // The my-location layer is turned on only when fine location permission is granted;
            // coarse permission alone leaves it off.
            if (res == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setIndoorLevelPickerEnabled(false);
            // Every control and gesture is disabled, so the map acts as a fixed satellite preview
            // centred on the coordinates.
            map.getUiSettings().setAllGesturesEnabled(false);

            // Zoom level 19 gives a close view, the same level updateWeatherFields uses for its
            // camera move.
            if (latitude != null && longitude != null) {
                map.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(latitude, longitude), 19));
            }
        }
    }

    /**
     * A callback a host can supply through a factory method or the setter.
     */
    public interface WeatherCurrentFragmentInterface {

        public void solunarUpdated();
    }
}
