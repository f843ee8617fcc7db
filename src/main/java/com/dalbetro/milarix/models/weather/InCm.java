/*
 * Holds one inch/centimetre measurement as a row tied to a ForecastDay through forecast_day_id,
 * with key naming which measurement it is.
 */
package com.dalbetro.milarix.models.weather;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.dalbetro.milarix.models.SLModel;

@Table(name = "InCm")
public class InCm extends SLModel {
    @Column(name = "inch")
    public Double in;
    @Column(name = "cm")
    public Double cm;
    @Column(name = "key")
    public String key;
    @Column(name = "forecast_day_id")
    public Long forecast_day_id;


    /**
     * Returns 0.0 for a missing value, so an empty InCm reads as zero instead of null.
     */
    public Double getIn() {
        if (in == null) return 0.0;
        return in;
    }

    public Double getCm() {
        if (cm == null) return 0.0;
        return cm;
    }

}
