/*
 * When a daily forecast is set, this adapter builds a twelve-row forecast list. Positions 0 and 3
 * are ad rows, and the other ten rows each show one day of the daily forecast, with a collapsible
 * nested list of that day's hours plus optional solunar and tide panels. Row positions are mapped
 * to daily indices 0–9 by skipping the two ad rows. That index drives every daily lookup and the
 * open/closed map. Each forecast ViewHolder runs its own slide animation and reports each toggle
 * through OnHourlyCloseListener, so the state outlives view recycling. Each setter replaces one
 * data source and rebinds every row.
 */
package com.dalbetro.milarix.view.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.newweather.Daypart;
import com.dalbetro.milarix.models.newweather.Forecast;
import com.dalbetro.milarix.models.newweather.IconTranslate;
import com.dalbetro.milarix.models.newweather.Tide;
import com.dalbetro.milarix.models.weather.Solunar;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.Statics;
import com.dalbetro.milarix.view.reusableviews.TextView;
import com.dalbetro.milarix.view.reusableviews.weather.SolunarView;
import com.dalbetro.milarix.view.reusableviews.weather.TideView;

import java.util.HashMap;
import java.util.List;

public class WeatherForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Forecast dailyForecast;
    private Forecast hourlyForecast;
    private List<Solunar> solunarList;
    private List<Tide> tides;
    private Context context;
    /**
     * Open state of each day's hourly list, keyed by daily index rather than row position. A
     * missing key means closed. It is written from the toggle listener and read back when a row is
     * bound.
     */
    private HashMap<Integer, Boolean> mHourlyCloseState = new HashMap<>();

    public WeatherForecastAdapter(Context context, Forecast forecasts, Forecast hourlyForecast, List<Solunar> solunarList, List<Tide> tides){
        this.context = context;
        this.dailyForecast = forecasts;
        this.hourlyForecast = hourlyForecast;
        this.solunarList = solunarList;
        this.tides = tides;
        // Ids come from getItemId, which returns the position itself, so each row keeps the same
        // id across data refreshes.
        setHasStableIds(true);
    }

    public void setDailyForecast(Forecast forecast) {
        dailyForecast = forecast;
        notifyDataSetChanged();
    }

    public void setHourlyForecast(Forecast forecasts) {
        hourlyForecast = forecasts;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when no adapter is attached, so callers must set the adapter first. Otherwise it
     * inflates one hourly row, measures it with no size limit, and multiplies by the item count.
     * For example, 8 hourly items of 120 px each give 960 px. Rows of different heights are not
     * measured individually.
     */
    public static int setListViewHeightBasedOnChildren(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return 0;
        }

        // Estimate the total height from one measured hourly row times the item count
        View row = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.hourly_list_item, null, false);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int roughTotal = adapter.getItemCount() * row.getMeasuredHeight();
        return roughTotal;

    }

    public void setSolunarList(List<Solunar> solunarList) {
        this.solunarList = solunarList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // View types come from getItemViewType: 0 is a forecast row, 1 is the position-3 ad and 2
        // is the position-0 ad. Both ad types inflate the same layout but use different holders.
        if(type == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.forecast_list_item, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }else if(type == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_list_item, viewGroup, false);
            AdViewHolder vh = new AdViewHolder(v);
            return vh;
        }else{
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_list_item, viewGroup, false);
            CarharttAdViewHolder vh = new CarharttAdViewHolder(v);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        // if this is the carhartt ad
        if(pos == 0) {
            // This holder gets no per-bind work; its ad view was set up in its constructor.
            CarharttAdViewHolder carharttViewHolder = (CarharttAdViewHolder) viewholder;

        // else if this is the AD
        }else if(pos == 3) {
            AdViewHolder adViewHolder = (AdViewHolder) viewholder;
            // With ad removal owned, the ad view is hidden instead of sending a request, so the
            // row collapses.
            if (!SLApplication.getInstance().ownsAdRemoval()) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adViewHolder.adView.loadAd(adRequest);
            } else {
                adViewHolder.adView.setVisibility(View.GONE);
            }
        // else this is the Weather Info (Non-ad)
        }else if(pos != 0 && pos != 3) {
            final ViewHolder viewHolder = (ViewHolder) viewholder;
            // Removes the two ad rows from the position. For example, row 2 becomes day 1, and row
            // 4 becomes 3 and then day 2, so rows 1–2 and 4–11 map to days 0–9.
            if(pos > 0){
                pos--;
            }
            if(pos > 2){
                pos--;
            }

            // A recycled holder may carry another day's isOpen value, so it is reset from the map
            // on every bind.
            if(mHourlyCloseState.get(pos) == null){
                viewHolder.isOpen = false;
            }else{
                viewHolder.isOpen = mHourlyCloseState.get(pos);
            }

            // The hourly list is filled only when hourly data has at least one temperature entry.
            // The start and end indices select the hours whose dates match this day.
            if(hourlyForecast != null && hourlyForecast.getTemperature().size() > 0) {
                int startIndex = hourlyForecast.getHourlyStartingIndex(dailyForecast.getDate(pos));
                int endIndex = hourlyForecast.getHourlyEndingIndex(dailyForecast.getDate(pos));

                viewHolder.setHourlyForecasts(context, hourlyForecast, startIndex, endIndex,
                        dailyForecast.getSunriseTimeUtc().get(pos), dailyForecast.getSunsetTimeUtc().get(pos));
            }
            viewHolder.dateTextView.setText(dailyForecast.getDayOfWeek().get(pos));
            // A missing high temperature is shown as blank text rather than a number.
            if (dailyForecast.getTemperatureMax().get(pos) == null) {
                viewHolder.highTextView.setText("");
            } else {
                viewHolder.highTextView.setText("" + dailyForecast.getTemperatureMax().get(pos) + "°");
            }
            viewHolder.lowTextView.setText("" + dailyForecast.getTemperatureMin().get(pos) + "°");
            viewHolder.weatherDescription.setText(dailyForecast.getNarrative().get(pos));
            // The solunar panel is shown only when the list has an entry for this day's index.
            // Otherwise it is hidden so a recycled row does not show another day's data.
            if(solunarList != null && pos < solunarList.size()){
                viewHolder.solunarView.setVisibility(View.VISIBLE);
                viewHolder.solunarView.setSolunar(solunarList.get(pos), Statics.weatherTimeZone);
            }else{
                viewHolder.solunarView.setVisibility(View.GONE);
            }
            // setInfo reports whether any tide data was shown for this day's date, and that
            // decides the panel's visibility.
            if(viewHolder.tideView.setInfo(Tide.getTidesForDate(tides, dailyForecast.getDate(pos)))){
                viewHolder.tideView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tideView.setVisibility(View.GONE);
            }
            // The listener must capture the daily index, not the row position, because the map is
            // keyed by day.
            final int finalPos = pos;
            viewHolder.setOnHourlyCloseListener(new OnHourlyCloseListener() {
                @Override
                public void onHourlyClosed() {
                    // The click handler flips isOpen before calling this, so the value stored here
                    // is the state after the toggle.
                    mHourlyCloseState.put(finalPos, viewHolder.isOpen);
                }
            });
            // Icon codes are read from the first daypart and take every second entry, so day 3
            // uses entry 6.
            int code = dailyForecast.getDaypart().get(0).getIconCode().get(pos*2);
            viewHolder.weatherIcon.setImageDrawable(IconTranslate.iconForCode(code, false));
        }

    }

    @Override
    public int getItemCount() {

        // Ten forecast rows plus two ad rows. There are no rows until daily data arrives.
        return dailyForecast == null ? 0 : 12;
    }

    public void setTides(List<Tide> tides) {
        this.tides = tides;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Only positions 0 and 3 are ads. Any other position, including ones past the item count,
        // is treated as a forecast row.
        if(position == 0 || position == 3){
            // if this is the ad
            if(position == 3){
                return 1;
                // else its the carhartt ad
            }else{
                return 2;
            }
        }else{
            // it's a generic forecast list item
            return 0;
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {

        protected PublisherAdView adView;

        public AdViewHolder(View v) {
            super(v);
            adView = (PublisherAdView) v.findViewById(R.id.adView);
        }


    }

    private static class CarharttAdViewHolder extends RecyclerView.ViewHolder {

        protected PublisherAdView adView;

        public CarharttAdViewHolder(View v) {
            super(v);
            // The layout's own ad view is hidden and a new PublisherAdView is appended to the
            // root. The cast needs the layout's root to be a LinearLayout.
            v.findViewById(R.id.adView).setVisibility(View.GONE);
            adView = new PublisherAdView(v.getContext());
            ((LinearLayout)v).addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView dateTextView;
        protected TextView highTextView;
        protected TextView lowTextView;
        protected TextView weatherDescription;
        protected ImageView weatherIcon;
        protected TextView hourlyButton;
        protected SolunarView solunarView;

        protected RecyclerView recyclerView;
        protected RecyclerView.Adapter mAdapter;
        protected RecyclerView.LayoutManager mLayoutManager;
        protected TideView tideView;

        protected OnHourlyCloseListener onHourlyCloseListener;
        /**
         * Full expanded height of the nested hourly list, computed in setHourlyForecasts. The
         * animation slides between 0 and this value.
         */
        protected int recyclerViewHeight;

        public ViewHolder(View v) {
            super(v);
            dateTextView = (TextView) v.findViewById(R.id.date_textview);
            highTextView = (TextView) v.findViewById(R.id.high_textview);
            lowTextView = (TextView) v.findViewById(R.id.low_textview);
            weatherDescription = (TextView) v.findViewById(R.id.weather_description);
            weatherIcon = (ImageView) v.findViewById(R.id.weather_icon);
            hourlyButton = (TextView) v.findViewById(R.id.hourly_button);
            solunarView = (SolunarView) v.findViewById(R.id.solunar_view);
            tideView = (TideView) v.findViewById(R.id.tide_view);

            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_nested_view);
            // use a linear layout manager
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(v.getContext());
            recyclerView.setLayoutManager(mLayoutManager);

            hourlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening animates from 0 to the full height, and closing animates from the
                    // full height to 0. For example, with a 960 px list, a closed row animates
                    // 0→960 over 300 ms.
                    int startingHeight = 0;
                    int targetHeight = 0;
                    if (!isOpen) {
                        targetHeight = recyclerViewHeight;
                    } else {
                        startingHeight = recyclerViewHeight;
                    }
                    isOpen = !isOpen;
                    //desired height/width
                    ValueAnimator slideAnimator = ValueAnimator
                            .ofInt(startingHeight, targetHeight);

                    slideAnimator.setDuration(300);
                    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // get the value the interpolator is at
                            Integer value = (Integer) animation.getAnimatedValue();
                            // set the layout's height 1:1 to the tick

                            recyclerView.getLayoutParams().height = value;
                            // Changing the layout params alone does not resize the view;
                            // requestLayout makes each animation tick take effect.
                            recyclerView.requestLayout();
                        }
                    });

                    slideAnimator.start();
                    // This fires right away on each click, whether opening or closing, without
                    // waiting for the animation to finish.
                    if(onHourlyCloseListener != null){
                        onHourlyCloseListener.onHourlyClosed();
                    }

                }
            });
        }

        public void setOnHourlyCloseListener(OnHourlyCloseListener listener){
            this.onHourlyCloseListener = listener;
        }

        public void setHourlyForecasts(Context context, Forecast forecast, Integer startIndex, Integer endIndex, Long sunriseTime, Long sunsetTime){
            hourlyButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // A fresh nested adapter is built on every bind, holding just this day's hour range
            // and its sunrise and sunset times.
            mAdapter = new HourlyForecastAdapter(context, forecast, startIndex, endIndex, sunriseTime, sunsetTime);
            recyclerView.setAdapter(mAdapter);
            // The height must be measured after the adapter is attached; otherwise the measuring
            // method returns 0.
            recyclerViewHeight = setListViewHeightBasedOnChildren(recyclerView);
            // The height is set directly, without animation, so a rebound row shows its restored
            // open or closed state at once.
            if(!isOpen){
                recyclerView.getLayoutParams().height = 0;

            }else{
                recyclerView.getLayoutParams().height = recyclerViewHeight;
            }

        }

        /**
         * Package-private and false by default. It is toggled by the click handler and reset from
         * the adapter's map on each bind.
         */
        boolean isOpen = false;

    }
    public interface OnHourlyCloseListener{
        public void onHourlyClosed();
    }
}
