/*
 * Shows the guide's table of contents as a two-level expandable list built from parallel arrays:
 * group titles, group icons, child titles and the page file behind each child, all indexed by the
 * same group and child positions. A child tap resolves its page entry and opens either the page
 * viewer, with an optional anchor, or the map screen. Toolbar buttons, the options menu and the
 * search key reach the index, maps, favorites and help pages. Each launch picks a large-screen or
 * portrait activity through myApplication.isLargeScreen, and the activity stays bound to
 * LocationService until destroyed.
 */
package com.fensavo.TravelSanFranciscoAppFree;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Listest extends ExpandableListActivity 
{

    private static final int RESULT_QUIT = 0; 
    static AssetManager assetManager;
    LayoutInflater layoutInflater;
    ServiceConnection mConnection;
    GoogleAnalyticsTracker tracker;
    
     /**
      * Icon for each group, matched to groups by index; getGroupView reads both at the same
      * position, so the two arrays must keep the same length and order.
      */
     private int[] groupsIMGID = {
                R.drawable.toc_essentials,
                R.drawable.toc_general,
                R.drawable.toc_transport,
                R.drawable.toc_byarea,
                R.drawable.toc_attractions,
                R.drawable.toc_culture,
                R.drawable.toc_reference_map,
                R.drawable.toc_appendix
        };
     
    private String[] groups = { 
                "Essentials", 
                "General" ,
                "Transport" ,
                "By Area" ,
                "Attractions",
                "Culture",
                "Reference Maps",
                "Appendix"
      
         };

    /**
     * Child titles per group: row i holds the children of groups[i], and each title must line up
     * with the entry at the same place in childrenURL.
     */
    private String[][] children = {
                { "Tourism Office","Eat", "Drink","Sleep","Respect","Stay Safe"}, 
                { "General", "History", "Geography","Climate" },
                { "Transport", "Get In", "Get Around","Airports","Muni Metro","BART","Caltrain","Buses","Cable Cars" },
                { "Districts" , "Neighborhoods",  "Islands","Port","Streets & Squares" ,"Get Out" },
                { "Nearby Attractions on GPS Map", "Top 10", "Itinerary","See","49-Mile Scenic Drive","Buy","Tours","Swimming","Buildings & Structures","Churches","Parks","Sites"  },
                { "Culture","Performing Arts","Theaters","Music","Museums","Sports","Events"},
                { "City", "Districts","Muni Metro","F Market","BART","Caltrain","Golden Gate Park"},
                { "How to Use This Travel Guide", "Useful Websites", "About" }
                
   };
                
    /**
     * Page file opened for each child, in the same shape as children. An entry may carry a
     * "#anchor" suffix, which onChildClick splits off, and the entry "[[[nearby]]]" opens the map
     * in nearby mode instead of a page.
     */
    private String[][] childrenURL = { 
            { "About1.htm" ,"Eat.htm", "Eat_Drink1.htm","about_sleep.htm" ,"About_respect.htm" ,"About_staySafe.htm"}, 
            { "About.htm", "about_History.htm", "about_Geography.htm" ,"about_Climate.htm" },
            { "Transportation.htm", "trans_getin.htm", "trans_Get_around.htm", "trans_airports.htm","Tr_Muni_Metro.htm","Tr_Bay_Area_Rapid_Transit.htm","Tr_Caltrain.htm","trans_Bus.htm","trans_SF_Cable_carHistory.htm"},
            { "Districts_2.htm" , "Neighborhoods.htm",  "Islands.htm","Tr_Port_of_San_Francisco.htm", "Streets.htm","get_out.htm"  },
            { "[[[nearby]]]", "attr_top10.htm", "attr_itinerary.htm","attr_See.htm","landmarks_49_Mile_Scenic_Drive.htm","attr_Shopping.htm","attr_tours.htm","park_Swim.htm","Buildings.htm", "Churches.htm","Parks.htm","sites.htm"  },
            { "Culture_of_San_Fran.htm", "attr_performing_arts.htm", "culture_Theatre.htm","culture_Music.htm","MuseumsOv.htm","attr_sports.htm","attr_events.htm" },
            { "Map_city.htm", "Map_districts.htm" ,"Map_Muni_Metro.htm","Map_F_Market.htm","MapBART.htm","MapCaltrain.htm","Park_Golden_Gate.htm#map"},
            { "iiTravelInstructionsApps.htm", "iiWebsites.htm","iiAboutApp.htm"} 
   };
    
    /**
     * Held so the anonymous listeners below can show toasts and dialogs and start activities from
     * this activity.
     */
    private final Context context = this;  
  
    /**
     * Set by doBindService so that doUnbindService calls unbindService only after a bind.
     */
    boolean mIsBound = false;  

    
    /** Called when the activity is first created. */
    @Override
    
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        setContentView(R.layout.index);
        
        TextView titleName = findViewById(R.id.topbarTitle);
        titleName.setText(getString(R.string.app_name));
        layoutInflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        
        // Each group map supplies "groupname" and each child map supplies "childname"; these keys
        // must match the ones put in createGroupList and createChildList.
        SimpleExpandableListAdapter expListAdapter =
            new SimpleExpandableListAdapter(
                    this,
                    createGroupList(),              // groupData describes the first-level entries
                    R.layout.group_row,             // Layout for the first-level entries
                    new String[] { "groupname" },   // Key in the groupData maps to display
                    new int[] { R.id.groupname },      // Data under "groupname" key goes into this TextView
                    createChildList(),              // childData describes second-level entries
                    R.layout.child_row,             // Layout for second-level entries
                    new String[] {"childname"},     // Keys in childData maps to display
                    new int[] { R.id.childname }        // Data under the keys above go into these TextViews
                    )
                {
                @Override
                    public View getGroupView(int groupPosition, boolean isExpanded,
                            View convertView, ViewGroup parent) {
                        View v;

                            // The superclass binds the "groupname" text; the lines below overwrite
                            // it from groups and add the icon, so the shown title comes from the
                            // array by position.
                            v = super.getGroupView( groupPosition, isExpanded,
                                    convertView, parent);

                        TextView tv = v.findViewById(R.id.groupname);
                        tv.setText(groups[groupPosition]);
                        
                        ImageView img = v.findViewById(R.id.image);
                        img.setImageDrawable(getResources().getDrawable(groupsIMGID[groupPosition]));

                        return v;
                    }
                    
                    @Override
                    public View newGroupView(boolean isLastChild, ViewGroup parent) {
                    	
                         // Every new group row is inflated from group_row with no parent;
                         // getGroupView fills in its title and icon afterwards.
                         return layoutInflater.inflate(R.layout.group_row, null, false);
                    }                    
                    
                    
                };

        setListAdapter( expListAdapter );
        // Long presses on rows then raise the context menu built in onCreateContextMenu.
        registerForContextMenu(getExpandableListView());
             
        // The start hint toast depends on the first-launch flag, which is cleared right after, so
        // later creations of this screen skip it while the flag stays false.
        if(((myApplication)getApplication()).getFirstLaunch())
        {
        		Toast.makeText(context, getString(R.string.toc_start_message), Toast.LENGTH_LONG).show();
        		((myApplication)getApplication()).setFirstLaunch(false);
        }
        
        
        
        // A positive code from myApplication reports a startup failure: 1 selects the file-system
        // message and 2 the favorites-loading message.
        int loading=((myApplication)getApplication()).getloadingErrorCode();
        String message="";
        if (loading>0)
        {
        	switch(loading)
        	{
        	case 1:
        			message=getString(R.string.toc_wrong_filesystem);
        			break;
        	case 2:
        			message=getString(R.string.toc_wrong_loading_favorites);
        			break;
        			
        	default: break;
        	}
        	
        	
	
    	// The dialog is not cancelable, so the user must press OK; the OK handler does nothing
    	// beyond the dialog closing.
    	new AlertDialog.Builder(context)
		  		.setMessage(message)
		  		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int which) {
        				
		  				}
		  			})
		  		.setCancelable(false)
		  		.create()
		  		.show();
        	}
    	
       
        // Both callbacks are empty, so the binding yields no service object here; with
        // BIND_AUTO_CREATE it still creates LocationService and keeps it bound until onDestroy
        // unbinds.
        mConnection=new ServiceConnection() 
        {
        	public void onServiceConnected(ComponentName className, IBinder service) 
          {
          }
          public void onServiceDisconnected(ComponentName className) 
          {
          }
        };
        doBindService();

       
         // Capture our button from layout
        
        View button = findViewById(R.id.button1);
         // Register the onClick listener
        button.setOnClickListener(mButtonListener);
        
        // Like button1, this button and the ones after it go to the shared mButtonListener, which
        // branches on the view id.
        View button2 = findViewById(R.id.button2);
         // Register the onClick listener
        button2.setOnClickListener(mButtonListener);
        
        
        View button3 = findViewById(R.id.button3);
         // Register the onClick listener
        button3.setOnClickListener(mButtonListener);
        
        View button4 = findViewById(R.id.button4);
         // Register the onClick listener
        button4.setOnClickListener(mButtonListener);
        
        
        View button5 = findViewById(R.id.button5);
         // Register the onClick listener
        button5.setOnClickListener(mButtonListener);
        
    }

    /**
     * Dispatches toolbar taps by view id. button1 does nothing; button2 opens the A–Z index page,
     * button3 the city map, button4 the nearby map and button5 favorites, each in its large-screen
     * or portrait variant.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() 
    {	
    	public void onClick(View v) 
    	{
    		Intent i=null;
    		switch(v.getId())
    		{
    		case R.id.button1:
    			break;
    		case R.id.button2:
    			if(myApplication.isLargeScreen(getApplicationContext()))
            		{
            		 	i =new Intent(Listest.this,IndexScreen.class);
            		}
                else
                {
                	i =new Intent(Listest.this,IndexScreenPortrait.class);
                }
    			// The index page's file name comes from myApplication.
    			i.putExtra("url",((myApplication)getApplication()).getIndexAZFile())	;
    			context.startActivity(i);
    			break;
    		case R.id.button3:
    			if(myApplication.isLargeScreen(getApplicationContext()))
		  		{
		  		 	i =new Intent(Listest.this,MapScreen.class);
		  		}
		        else
		        {
		        	i =new Intent(Listest.this,MapScreenPortrait.class);
		        }
		        // Map mode travels as the "type" extra plus the id stored in myApplication: here
		        // "map" with an empty id, while button4 sets "nearby" for both.
		        i.putExtra("type","map");
		        ((myApplication)getApplication()).setId("");
		  		    
    			context.startActivity(i);
    			break;
    		case R.id.button4:
    			if(myApplication.isLargeScreen(getApplicationContext()))
		  		{
		  		 	i =new Intent(Listest.this,MapScreen.class);
		  		}
		        else
		        {
		        	i =new Intent(Listest.this,MapScreenPortrait.class);
		        }
    			i.putExtra("type","nearby");
    			((myApplication)getApplication()).setId("nearby");
    			context.startActivity(i);
    			break;
    		case R.id.button5:
    			if(myApplication.isLargeScreen(getApplicationContext()))
		  		{
		  		 	i =new Intent(Listest.this,Favorites.class);
		  		}
		        else
		        {
		        	i =new Intent(Listest.this,FavoritesPortrait.class);
		        }
    			context.startActivity(i);
    			break;
    		}
    	}
    };
    
    @Override
	protected void onSaveInstanceState(Bundle outState) 
   {
	   // intentionally saves no state
   }
    
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
    	
    	// The positions come from the adapter built from children, so they index childrenURL
    	// directly; if the two arrays differ in shape, this throws ArrayIndexOutOfBoundsException.
    	String url=childrenURL[groupPosition][childPosition];
    	Intent i;
    	
    	// Bracketed entries are markers, not files: they open the map screen with the matching
    	// type and application id instead of the page viewer.
    	if(url.equals("[[[map]]]"))
    	{
    		if(myApplication.isLargeScreen(getApplicationContext()))
	  		{
	  		 	i =new Intent(Listest.this,MapScreen.class);
	  		}
	        else
	        {
	        	i =new Intent(Listest.this,MapScreenPortrait.class);
	        }
    		i.putExtra("type","map");
    		((myApplication)getApplication()).setId("");
    		  		    
			startActivity(i);
    	}
    	else if (url.equals("[[[nearby]]]"))
    	{
    		if(myApplication.isLargeScreen(getApplicationContext()))
    		{
    		 	i =new Intent(Listest.this,MapScreen.class);
    		}
            else
            {
            	i =new Intent(Listest.this,MapScreenPortrait.class);
            }
			i.putExtra("type","nearby");
			((myApplication)getApplication()).setId("nearby");
			startActivity(i);
    	}
        else
        {
        	if(myApplication.isLargeScreen(getApplicationContext()))
	  		{
	  		 	i =new Intent(Listest.this,TravelApp.class);
	  		}
	        else
	        {
	        	i =new Intent(Listest.this,TravelAppPortrait.class);
	        }
        	// Example: "Park_Golden_Gate.htm#map" splits into url "Park_Golden_Gate.htm" and
        	// anchor "map"; the anchor goes both into the intent and into myApplication. If an
        	// entry held more than one '#', only the first two pieces would be used.
        	if(url.contains("#"))
        	{
        		String []arUrl= url.split("#" );
        		url=arUrl[0];
        		String anchor=arUrl[1];
        		i.putExtra("anchor",anchor)	;
        		((myApplication)getApplication()).setAnchor(anchor);
        		
        	}
        	i.putExtra("url",url)	;
        	// Request code 0; onActivityResult ignores whatever the viewer returns.
        	startActivityForResult(i,0);
        }
        
        // Returning true marks every child click as handled.
        return true;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
       }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
           // Any configuration change delivered here locks the screen back to portrait.
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  

   }
    

    /**
     * Creates the group list out of the groups array
     */
    private List<HashMap<String, String>> createGroupList() {
        // One map per group under "groupname", in the order of groups, so list position i is
        // groups[i].
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for( int i = 0 ; i < groups.length; ++i ) {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put( "groupname", groups[i] );
            result.add( m );
        }
        return result;
    }

    /**
     * Creates the child list out of the children array
     */
    private List<ArrayList<HashMap<String, String>>> createChildList() {

        // Builds one inner list per group, in the same order as groups, each holding a "childname"
        // map for every child title.
        ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();
        for( int i = 0 ; i < children.length ; ++i ) {
            // Second-level lists

            ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
            for( int n = 0 ; n < children[i].length ; ++n ) {
                HashMap<String, String> child = new HashMap<String, String>();
                child.put( "childname", children[i][n] );
                secList.add( child );
            }
            result.add( secList );
        }
        return result;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.toc_app_menu));
        // A single entry; whichever is chosen, onContextItemSelected only reports the pressed
        // row's title and position.
        menu.add("Title and position");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info =
          (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        // The title is read from the long-pressed row's TextView: a child row is one, a group row
        // holds one as groupname.
        View row = info.targetView;
        String title = ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.groupname))).getText().toString();

        // The packed position encodes whether a group or a child row was pressed, along with its
        // indices. A child press at index 3 of group 2 yields the toast "<title>: Child 3 clicked
        // in group 2".
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
          int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
          int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
          Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos,
              Toast.LENGTH_SHORT).show();
          return true;
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
          int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
          Toast.makeText(this, title + ": Group " + groupPos + " clicked", Toast.LENGTH_SHORT).show();
          return true;
        }

        // Reached only for other packed types, leaving the selection unhandled.
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        
        // return true to make the menu visible
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Stays true for the items handled here; exit and unknown items return the superclass
    	// result instead.
    	boolean retval=true;
    	
    	if (item.getItemId() == R.id.about)
        {
        	Intent i=null;
        	if(myApplication.isLargeScreen(getApplicationContext()))
	  		{
	  		 	i =new Intent(Listest.this,TravelApp.class);
	  		}
	        else
	        {
	        	i =new Intent(Listest.this,TravelAppPortrait.class);
	        }
        	// About and How-to open fixed help pages in the page viewer, the same files as the
        	// Appendix entries in childrenURL.
        	i.putExtra("url","iiAboutApp.htm");
        	startActivityForResult(i,0);
        }
        else if (item.getItemId() == R.id.exit)
        {
  
        	((myApplication)getApplication()).killApp();
        	
        	// myApplication.killApp runs first; the superclass result is then returned for the
        	// exit item.
        	retval=super.onOptionsItemSelected(item);
        }else if (item.getItemId() == R.id.howto)
        {
        	Intent i=null;
        	if(myApplication.isLargeScreen(getApplicationContext()))
	  		{
	  		 	i =new Intent(Listest.this,TravelApp.class);
	  		}
	        else
	        {
	        	i =new Intent(Listest.this,TravelAppPortrait.class);
	        }
        	i.putExtra("url","iiTravelInstructionsApps.htm");
        	startActivityForResult(i,0);
        }
        else
        {
        	retval=super.onOptionsItemSelected(item);
        }
        
        
        return retval;
    }
    
    /**
     * Binds LocationService and records the bind so that onDestroy can undo it; onCreate is the
     * only caller.
     */
    void  doBindService()
    {
      Log.d(null,"dobindservice()");
      bindService( new Intent(this,LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
      mIsBound = true;
    }
    /**
     * Unbinds only when a bind was recorded, then clears the flag so that a second call does
     * nothing.
     */
    void doUnbindService()
    {
      if (mIsBound)
      {
        unbindService(mConnection);
        mIsBound = false;
      }
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
    	Intent i;
        switch(keycode) {
            
            case KeyEvent.KEYCODE_SEARCH:
               
                if(myApplication.isLargeScreen(getApplicationContext()))
		  		{
		  		 	i =new Intent(Listest.this,TravelApp.class);
		  		}
		        else
		        {
        		i =new Intent(Listest.this,TravelAppPortrait.class);
		        }
                // Search opens the A–Z index page in the viewer with the findOnPage extra set to
                // true; the index file name again comes from myApplication.
                i.putExtra("findOnPage",true);
                i.putExtra("url",((myApplication)getApplication()).getIndexAZFile());
                startActivityForResult(i,0);
                return true;
            // Launches the home screen as a new task. This case has no return, so control still
            // reaches super.onKeyDown below, as it does for every key other than search.
            case KeyEvent.KEYCODE_BACK:
            	// back from the table of contents goes to the home screen
            	Intent setIntent = new Intent(Intent.ACTION_MAIN);
	      		setIntent.addCategory(Intent.CATEGORY_HOME);
	      		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      		startActivity(setIntent);
           }
        return super.onKeyDown(keycode, e);
      } 
    

    
    @Override
	protected void onStart() 
	{
		super.onStart();
		((myApplication)getApplication()).setIsInForeground(true);
	}
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		
		// myApplication.instances gains this activity only when the list is empty or its last
		// entry is a non-null activity of another component, so resuming the same screen twice in
		// a row adds it once. allInstances below is appended on every resume.
		if((myApplication.instances.size()==0)||
                        ((myApplication.instances.get(myApplication.instances.size()-1)!=null) && !(myApplication.instances.get(myApplication.instances.size()-1).getComponentName().equals(this.getComponentName()))
                ))
        {
                myApplication.instances.add(this);
        }
		myApplication.allInstances.add(this);
        
		((myApplication)getApplication()).setSomeVariable("");
        ((myApplication)getApplication()).setIsInForeground(true);

        // The static DownloadService.killService is the default, but any extras on the launching
        // intent replace it with their "killservice" value, which is false when absent. Example:
        // extras holding only "exit" give killservice false even if the static flag is true.
        boolean killservice=DownloadService.killService;
        boolean killapp=false;
        
		Bundle data=this.getIntent().getExtras();
		if (data!=null)
		{
			killservice=data.getBoolean("killservice", false);
			killapp=data.getBoolean("exit", false);
		}
        
        // killApp ends the process with System.exit, so when "exit" is true nothing after this
        // call runs.
        if(killapp)
        	killApp();
	
		
        if(killservice)
        {
        	stopService(new Intent(this,DownloadService.class));
        }
        
        // The tracker may be null, in which case no page view is recorded.
        tracker = ((myApplication) getApplication()).getTracker();
        
        if (tracker!=null)
        {
        	tracker.trackPageView("/TOC");
     	}
       
		
	}
    
    /**
     * Removes DownloadService's notification, stops the service, runs pending finalizers and exits
     * the process with status 0.
     */
    private void killApp(){
    		
    		DownloadService.killNotif();
         
        	stopService(new Intent(Listest.this,DownloadService.class));
        	System.runFinalization();
        	System.exit(0);
    }
    
	@Override
	protected void onPause() 
	{
		// The foreground flag is cleared on every pause and set again in onStart and onResume.
		super.onPause();
		((myApplication)getApplication()).setIsInForeground(false);
		if (this.isFinishing())
		{
			Log.d("Listest onPause", "isFinishing");
		}
		
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releases the LocationService binding made in onCreate.
		doUnbindService();
	}

    
}
