/*
 * A plain data holder for a device identifier and nine location fields, filled only through
 * setters. No getters exist, so toString is the only way to read the values back, as a one-line
 * description suited to logging.
 */
package com.teldavan.cardmaster.tarotmaster.geodata;

public class DeviceGeoModel {

    private String deviceId;
    private String as;
    private String city;
    private String country;
    private String countryCode;
    private String isp;
    private String org;
    private String query;
    private String region;
    private String regionName;

    public void setAs(String as) {
        this.as = as;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public String toString() {
        // String concatenation turns any field never set into the text null, so a fresh instance
        // prints null for all ten fields; the label at the front is the literal written here and
        // does not follow the class name.
        return "DeviceTranslateModel{" +
                "deviceId='" + deviceId + '\'' +
                ", as='" + as + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isp='" + isp + '\'' +
                ", org='" + org + '\'' +
                ", query='" + query + '\'' +
                ", region='" + region + '\'' +
                ", regionName='" + regionName + '\'' +
                '}';
    }
}
