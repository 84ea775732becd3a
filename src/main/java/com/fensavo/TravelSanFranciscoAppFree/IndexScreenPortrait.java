package com.fensavo.TravelSanFranciscoAppFree;

/**
 * Portrait variant; it inherits all behavior from IndexScreen unchanged.
 */
public class IndexScreenPortrait extends IndexScreen {
}
