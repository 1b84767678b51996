package com.amap.api.services.route;

/** Stand-in for the AMap search SDK's bus route answer (the stand-in plans no bus routes). */
public class BusRouteResult {
}
