package com.fensavo.TravelSanFranciscoAppFree;

/**
 * Portrait variant; it inherits all behavior from TravelApp unchanged.
 */
public class TravelAppPortrait extends TravelApp {
}
