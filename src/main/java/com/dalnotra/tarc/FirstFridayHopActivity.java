/*
 * Shows an event information screen inside the shared navigation drawer and opens the event
 * website in the device browser when its button is tapped.
 */
package com.dalnotra.tarc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FirstFridayHopActivity extends DrawerActivity {

    /**
     * Parsed on each click into the data URI of the ACTION_VIEW intent.
     */
    private static String FRIDAY_HOP_WEBSITE = "http://www.firstfridayhop.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DrawerActivity's setContentView inflates this layout into the drawer frame, so the
        // button lookup below has to come after this call.
        setContentView(R.layout.activity_friday_hop);

        // Retrieve button from layout XML and set OnClickListener
        Button fridayHopButton = (Button) findViewById(R.id.first_friday_hop_btn);
        fridayHopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launch default browser and view First Friday Hop website
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(FRIDAY_HOP_WEBSITE));
                startActivity(browserIntent);
            }
        });
    }
}
