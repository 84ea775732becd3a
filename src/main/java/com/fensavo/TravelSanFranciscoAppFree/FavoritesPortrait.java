package com.fensavo.TravelSanFranciscoAppFree;

/**
 * Portrait variant; it inherits all behavior from Favorites unchanged.
 */
public class FavoritesPortrait extends Favorites {
}
