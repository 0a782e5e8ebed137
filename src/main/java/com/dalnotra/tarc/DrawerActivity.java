package com.dalnotra.tarc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base activity for drawer screens. Subclasses call setContentView with their own layout and get
 * it wrapped in a drawer with a five-entry navigation list and a hamburger button in the action
 * bar.
 */
public class DrawerActivity extends AppCompatActivity {

    protected DrawerLayout drawerLayout;
    protected FrameLayout frameLayout;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mSectionTitles;
    private TypedArray mSectionNormIcons;
    private TypedArray mSectionSelIcons;
    private TypedArray mSectionBackgroundColors;
    private boolean drawerOpen = false;
    private DrawerItem[] mDrawerItems = new DrawerItem[5];
    private Button hamburgerButton;

    @Override
    public void setContentView(int layoutResID) {
        // Inflate the drawer shell, put the subclass layout into its drawer_frame, and only then
        // install the shell. The findViewById calls below rely on the shell already being the
        // content view.
        drawerLayout = (DrawerLayout) getLayoutInflater().
                inflate(R.layout.activity_drawer, null);
        frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.drawer_frame);
        getLayoutInflater().inflate(layoutResID, frameLayout, true);
        super.setContentView(drawerLayout);


        // Read after the content is set, so it is the activity's own title.
        mTitle = mDrawerTitle = getTitle();

        // Get string array resource for section titles
        mSectionTitles = getResources().getStringArray(R.array.section_titles);

        // Obtain TypedArray of normal DrawerItem icons for navigation drawer
        mSectionNormIcons = getResources().obtainTypedArray(
                R.array.drawer_icons_normal);

        // Obtain TypedArray of selected DrawerItem icons for navigation drawer
        mSectionSelIcons = getResources().obtainTypedArray(
                R.array.drawer_icons_selected);

        // Get TypedArray of background color resource ids for DrawerItems
        mSectionBackgroundColors = getResources().obtainTypedArray(
                R.array.drawer_background_colors);


        // Find the drawer layout and listView in the layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout2);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Create DrawerItems and setup DrawerArrayAdapter
        for (int i = 0; i < mSectionTitles.length; i++) {
            mDrawerItems[i] = new DrawerItem(mSectionNormIcons.getResourceId(i, -1),
                    mSectionSelIcons.getResourceId(i, -1),
                    mSectionTitles[i]);
        }
        // The icon ids are read, so both arrays go back to the pool; the adapter still reads the
        // background colours.
        mSectionNormIcons.recycle();
        mSectionSelIcons.recycle();

        // Set the drawer shadow, adapter and the list's click listener
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(new DrawerArrayAdapter(this,
                R.layout.drawer_list_item, mDrawerItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Set a custom layout with button on the ActionBar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View customView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(customView);
        // The custom view's parent is the Toolbar that backs the support action bar. Zero insets
        // let the custom layout span its full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);


        // Find the button attached to the action bar and set onClickListener
        hamburgerButton = (Button) findViewById(R.id.hamburgerButton);
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle drawer
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

    }

    // The click listener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Haptic feedback on click, then handle the selected item
            parent.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            selectItem(position);
        }

        private void selectItem(int position) {

            final int pos = position;
            // The drawer starts closing below straight away; the chosen action runs 300 ms later.
            Handler handler = new Handler(); // Runs the selected action after a 300 ms delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent;

                    // Position dependent actions
                    switch (pos) {

                        case 0: // If user selects the maps option, finish the current activity unless it is MapsActivity
                            // Finishing reveals the activity beneath in the back stack. Inside
                            // MapsActivity this entry only closes the drawer.
                            if (!(DrawerActivity.this instanceof MapsActivity)) {
                                finish();
                            }
                            break;

                        case 1: // If user selects about option, launch About ZeroBus Activity.
                            // If user is not already in this activity, launch intent and close current Activity
                            if (!(DrawerActivity.this instanceof AboutZeroBusActivity)) {
                                intent = new Intent(DrawerActivity.this,
                                        AboutZeroBusActivity.class);
                                startActivity(intent);
                                // MapsActivity stays open under the new screen, so Back returns to
                                // it. Any other drawer screen is replaced.
                                if (!(DrawerActivity.this instanceof MapsActivity)) {
                                    finish();
                                }
                            }
                            break;

                        case 2: // If user selects About First Friday activity
                            // If already in FirstFridayActivity, simply close drawer, if not
                            // launch intent
                            if (!(DrawerActivity.this instanceof FirstFridayHopActivity)) {
                                intent = new Intent(DrawerActivity.this,
                                        FirstFridayHopActivity.class);
                                startActivity(intent);
                                if (!(DrawerActivity.this instanceof MapsActivity)) {
                                    finish();
                                }

                            }
                            break;

                        case 3: // If user selects website option
                            String tarcUrl = "https://www.transit-agency.example/";
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tarcUrl));
                            startActivity(browserIntent);
                            break;

                        case 4: // If user selects feedback option
                            String[] emailTo = {"feedback@transit-agency.example"};
                            String emailSubject = "Transit App Feedback";
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                            try {
                                // We have an email client so go to it
                                startActivity(Intent.createChooser(emailIntent, "Send Mail..."));

                            } catch (ActivityNotFoundException e) {
                                // No email client is installed
                                Toast.makeText(DrawerActivity.this, "There is no email client installed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }, 300);

            // update selected item, close navDrawer and set activity title
            mDrawerList.setItemChecked(position, true);
            // position also indexes section_titles. The title changes immediately while the action
            // itself is still delayed.
            setTitle(mSectionTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    // Array adapter for navigation DrawerLayout
    class DrawerArrayAdapter extends BaseAdapter {

        Context context;
        int layoutResId;

        public DrawerArrayAdapter(Context context, int layoutResId, DrawerItem[] drawerItems) {
            this.context = context;
            this.layoutResId = layoutResId;
        }

        @Override
        public int getCount() {
            // Always five rows, one per slot, however many titles were loaded.
            return mDrawerItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The adapter's context must be an Activity for this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Rows are recycled, so inflate only when no view is handed in.
            if (convertView == null)
                convertView = inflater.inflate(layoutResId, parent, false);

            DrawerItem drawerItem = mDrawerItems[position];

            // Null slots are returned unstyled.
            if (drawerItem != null) {

                // Set item background color
                convertView.setBackgroundResource(
                        mSectionBackgroundColors.getResourceId(position, -1));

                // Set item icon
                ImageView drawerIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                Drawable drawable = getResources().getDrawable(drawerItem.getNormalIcon());
                drawerIcon.setImageDrawable(drawable);

                // Set item title
                TextView drawerTitle = (TextView) convertView.findViewById(R.id.item_title);
                drawerTitle.setText(drawerItem.getTitle());

                // Get height in pixels to set nav drawer item dimensions
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int height;

                // Set height based on device's DPI density
                if (displayMetrics.densityDpi >= 280 && displayMetrics.densityDpi < 400) {
                    height = (displayMetrics.heightPixels / 5) - 45;
                } else if (displayMetrics.densityDpi >= 400 && displayMetrics.densityDpi < 560) {
                    height = (displayMetrics.heightPixels / 5) - 58;
                } else {
                    height = (displayMetrics.heightPixels / 5) - 93;
                }
                // ListView children need AbsListView.LayoutParams.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , height));

            }

            return convertView;
        }
    }
}
