package com.ralsavik.precisionlabs.mixtank.model;

/**
 * Current observation from the weather API (observations/v1/current, units=english). The values are
 * kept as the text the service sends: temperature in degrees Fahrenheit, windSpeed, iconCode (key of
 * the weather_condition table) and windDirection in degrees (looked up in the wind_direction table).
 * A value the service leaves out stays null.
 */
public class ApiWeatherReportModel {

    public String temperature;
    public String windSpeed;
    public String iconCode;
    public String windDirection;
}
