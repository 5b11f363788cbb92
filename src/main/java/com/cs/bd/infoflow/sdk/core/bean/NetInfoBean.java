/*
 * Carries network location details (country, city, region, query, ISP, latitude and longitude) as
 * strings. Gson maps each field to the JSON key named in its @SerializedName. Setters return this
 * for chaining, and toString() writes the fields out as JSON-like text.
 */
package com.cs.bd.infoflow.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

public class NetInfoBean {

    /**
     * Each field name matches its serialized key, and the fields are non-final so that Gson can
     * assign them by reflection.
     */
    @SerializedName(value = "country") String country;

    @SerializedName(value = "city_name") String city_name;

    @SerializedName(value = "region_name") String region_name;

    @SerializedName(value = "query") String query;

    @SerializedName(value = "isp") String isp;

    @SerializedName(value = "lat") String lat;

    @SerializedName(value = "lon") String lon;

    @SerializedName(value = "region") String region;

    /**
     * Gives Gson a no-argument constructor to call when it creates instances.
     */
    public NetInfoBean() {}

    /**
     * country, lat, lon and region stay null when this constructor is used.
     */
    public NetInfoBean(String cityName, String regionName, String query, String isp) {
        this.city_name = cityName;
        this.region_name = regionName;
        this.query = query;
        this.isp = isp;
    }

    public String getIsp() {
        return isp;
    }

    public NetInfoBean setIsp(String isp) {
        this.isp = isp;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public NetInfoBean setQuery(String query) {
        this.query = query;
        return this;
    }

    public String getCity_name() {
        return city_name;
    }

    public NetInfoBean setCity_name(String city_name) {
        this.city_name = city_name;
        return this;
    }

    public String getRegion_name() {
        return region_name;
    }

    public NetInfoBean setRegion_name(String region_name) {
        this.region_name = region_name;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public NetInfoBean setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getLat() {
        return lat;
    }

    public NetInfoBean setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public String getLon() {
        return lon;
    }

    public NetInfoBean setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public NetInfoBean setRegion(String region) {
        this.region = region;
        return this;
    }

    @Override
    public String toString() {
        // Every value is quoted and none is escaped, so a null field appears as "null" inside
        // quotes.
        return "{" +
                "\"country\":" + "\"" + country + "\"" +
                ",\"city_name\":" + "\""  + city_name + "\"" +
                ",\"lat\":" + "\""  + lat + "\"" +
                ",\"lon\":" + "\"" +  lon + "\"" +
                ",\"region\":" + "\"" +  region + "\"" +
                ",\"region_name\":" + "\"" +  region_name + "\"" +
                ",\"query\":" + "\"" +  query + "\"" +
                ",\"isp\":" + "\"" +  isp + "\"" +
                '}';
    }
}
