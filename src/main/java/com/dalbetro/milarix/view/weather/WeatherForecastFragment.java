/*
 * This fragment hosts the forecast list and feeds it data. Its setters store daily, hourly and
 * tide data and also pass them to the adapter once it exists, and onViewCreated builds the adapter
 * from whatever has been stored so far. Coordinates set by newInstance are needed both to build
 * the adapter and to look up cached solunar data.
 */
package com.dalbetro.milarix.view.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.newweather.Forecast;
import com.dalbetro.milarix.models.newweather.Tide;
import com.dalbetro.milarix.models.weather.Solunar;
import com.dalbetro.milarix.util.D;

import java.util.List;

public class WeatherForecastFragment extends Fragment {

    private RecyclerView recyclerView;
    private WeatherForecastAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Forecast dailyForecast;
    private Forecast hourlyForecast;
    private List<Tide> tides;
    private Double latitude, longitude;
    
    public WeatherForecastFragment() {
        // Required empty public constructor
    }

    /**
     * Coordinates are written straight into fields, not into the fragment's arguments Bundle.
     */
    public static WeatherForecastFragment newInstance(double latitude, double longitude) {
        WeatherForecastFragment fragment = new WeatherForecastFragment();
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D.logEvent(D.Category.WEATHER, D.Action.FORECAST_VIEWED, 0L);
        loadAdapter();
    }

    /**
     * Storing the value covers calls made before the view exists, since loadAdapter reads the
     * fields when it builds the adapter.
     */
    public void setDailyForecast(Forecast forecast) {
        dailyForecast = forecast;
        if(mAdapter != null) {
            mAdapter.setDailyForecast(forecast);
        }
    }

    public void setHourlyForecast(Forecast forecast) {
        hourlyForecast = forecast;
        if(mAdapter != null) {
            mAdapter.setHourlyForecast(forecast);
        }
    }

    public void setTides(List<Tide> tides) {
        this.tides = tides;
        if(mAdapter != null) {
            mAdapter.setTides(tides);
        }
    }

    private void loadAdapter(){
        // The list is looked up through the activity's view hierarchy, so the fragment's view must
        // already be attached to the activity.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getView().getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        if(latitude != null && longitude != null) {
            // Solunar data is requested from the cache for the current time in epoch seconds at
            // the fragment's coordinates.
            mAdapter = new WeatherForecastAdapter(getView().getContext(), dailyForecast, hourlyForecast, Solunar.cachedSolunars(System.currentTimeMillis()/1000, latitude, longitude), tides);
            recyclerView.setAdapter(mAdapter);
        }
    }

    public void solunarUpdated() {
        // The activity check skips the refresh while the fragment is detached, and the adapter
        // check skips it until loadAdapter has built one.
        if(getActivity() != null && mAdapter != null) {
            mAdapter.setSolunarList(Solunar.cachedSolunars(System.currentTimeMillis() / 1000, latitude, longitude));
            mAdapter.notifyDataSetChanged();
        }
    }
}
