/*
 * Entries of the drawer's settings section below the divider, each with a title, url path and
 * icon. The adapter indexes values() by row and SettingViewHolder switches on the constant, so
 * declaration order sets display order.
 */
package com.renbevia.renbevia.home.navigation.enums;

import com.renbevia.renbevia.R;

public enum ProfileNavigation {

    PROFILE("Profile", "profile", R.drawable.ic_user),
    PASSWORD("Password", "password", R.drawable.ic_lock),
    WALLET("Wallet", "wallet", R.drawable.ic_wallet),
    EMAIL("Notification Preferences", "email", R.drawable.ic_envelope),
    HELP("Get Help", "help", R.drawable.ic_life_ring),
    FEEDBACK("Send App Feedback", "", R.drawable.ic_comments),
    LOGOUT("Sign Out", "", R.drawable.ic_sign_out);

    public String title;
    public String url;
    public int resource;

    ProfileNavigation(final String title, final String url, final int resource) {
        this.title = title;
        this.url = url;
        this.resource = resource;
    }

}
