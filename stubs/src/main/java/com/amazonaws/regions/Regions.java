// Stand-in for the AWS Mobile SDK's region names; the app only names US_EAST_1 and the stand-ins
// ignore the region.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
