/*
 * Inherits the whole table-of-contents screen unchanged, adding no members.
 */
package com.fensavo.TravelSanFranciscoAppFree;

public class ListestPortrait extends Listest {
	    }
