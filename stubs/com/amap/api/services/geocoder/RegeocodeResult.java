// Stand-in for the AMap search SDK (not served): the answer to a reverse geocoding request; the app only names the
// type in its listener and never asks for one, so it carries nothing.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
