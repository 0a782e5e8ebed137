/*
 * Holds the two drawable resource ids and the title of one navigation drawer entry, all set once
 * in the constructor and afterwards only read through the getters.
 */
package com.dalnotra.tarc;

/**
 * One entry of the navigation drawer: its icons and its title.
 */
public class DrawerItem {

    private int mNormalIcon; // drawable resource id of the icon shown in the list
    private int mSelectedIcon; // drawable resource id of the icon for the selected state
    private String mTitle;

    public DrawerItem(int normalIcon, int selectedIcon, String title) {
        mNormalIcon = normalIcon;
        mSelectedIcon = selectedIcon;
        mTitle = title;
    }

    public int getNormalIcon() {
        return mNormalIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
