package com.dalnotra.tarc;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the attractions passed in the launching intent. A tap returns that attraction's
 * coordinates, its row position and the list title to the caller through setResult.
 */
public class AttractionListActivity extends ListActivity {

    // Variables to pass attraction data back to calling activity
    public static String ATTRACTION_LATITUDE = "attractionLatitude";
    public static String ATTRACTION_LONGITUDE = "attractionLongitude";
    public static String ATTRACTION_POSITION = "attractionPosition";
    public static String ATTRACTION_CATEGORY = "attractionCategory";

    // Variables to hold the list of attractions
    private List<Attraction> attractionList = new ArrayList<Attraction>();
    private ArrayList<Attraction> attractions = new ArrayList<>();

    // Title of list
    private String listTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Call getIntent to retrieve the list of attractions passed by the calling activity
        Bundle extras = getIntent().getExtras();

        // Get "listTitle" string to title the activity, then retrieve
        // the list of attractions and place them in an array list
        if (extras != null) {
            listTitle = extras.getString("listTitle");
            setTitle(listTitle);
            // The launching activity must use the keys "listTitle" and "attractionArrayList". If
            // either is absent, the getter yields null.
            attractions = extras.getParcelableArrayList("attractionArrayList");

            // With no attraction list in the extras, the loop's NullPointerException is caught and
            // the list shown stays empty.
            try {
                for (int i = 0; i < attractions.size(); i++) {
                    attractionList.add(attractions.get(i));
                }
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }

        // Create the adapter to convert the array List to views, then load
        // the adapter onto the list
        ArrayAdapter<Attraction> attractionAdapter = new AttractionListArrayAdapter(
                this, attractionList);
        setListAdapter(attractionAdapter);

        // Set the onItemClickListener for each list item.
        // Item position, a reference to the category that was clicked as well
        // as positioning information is sent back to the calling Activity
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get reference to the Attraction object being selected
                final Attraction attraction = attractionList.get(position);

                // Create an intent to be returned to the calling Activity
                // Place coordinates, list position and category into it
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ATTRACTION_LATITUDE, attraction.getLatitude());
                returnIntent.putExtra(ATTRACTION_LONGITUDE, attraction.getLongitude());
                // The position indexes attractionList, which is the adapter's own backing list.
                // The category sent back is the list title, not a field of the attraction.
                returnIntent.putExtra(ATTRACTION_POSITION, position);
                returnIntent.putExtra(ATTRACTION_CATEGORY, listTitle);

                // Call setResult and finish() to return
                setResult(RESULT_OK, returnIntent);
                // finish() delivers the result set just above to the caller.
                finish();
            }
        });
    }
}
