/*
 * Stand-in for AMap search SDK's GeocodeResult: the result type of a forward geocoding search, which
 * the app's listener takes but never asks for.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
