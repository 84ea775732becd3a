/*
 * Lists the page names saved as favorites, taken from the application object. A tapped row opens
 * that page, in the large-screen page screen or the portrait one depending on screen size.
 */
package com.fensavo.TravelSanFranciscoAppFree;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The saved pages, one row each; a tap opens the page.
 */
public class Favorites extends ListActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.favorites);
        // Each row's text is a page name itself. With no favorites, the layout's empty view stays
        // visible, as the tests check.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                ((myApplication) getApplication()).getFavorites()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, myApplication.isLargeScreen(getApplicationContext()) ? TravelApp.class : TravelAppPortrait.class);
        // The row's string is an asset name, which TravelApp appends to its asset base URL.
        i.putExtra("url", (String) l.getItemAtPosition(position));
        startActivity(i);
    }
}
