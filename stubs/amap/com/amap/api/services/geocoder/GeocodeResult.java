package com.amap.api.services.geocoder;

/** Stand-in for the AMap search SDK's forward-geocode result (the stand-in never does forward geocoding). */
public class GeocodeResult {
}
