package com.fensavo.TravelSanFranciscoAppFree;

/**
 * Portrait variant; it inherits all behavior from MapScreen unchanged.
 */
public class MapScreenPortrait extends MapScreen {
}
