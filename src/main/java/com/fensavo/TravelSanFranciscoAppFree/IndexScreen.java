package com.fensavo.TravelSanFranciscoAppFree;

/**
 * The A-Z index of the guide's pages, shown like any other page: its links open their pages.
 */
public class IndexScreen extends TravelApp {
}
