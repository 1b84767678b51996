package com.amap.api.services.route;

/** Stand-in for the AMap search SDK's driving route answer (the stand-in plans no driving routes). */
public class DriveRouteResult {
}
