/*
 * Entries of the drawer's navigation section, each with a title, url path and icon;
 * NavigationAdapter indexes values() by row, so declaration order is display order.
 */
package com.renbevia.renbevia.home.navigation.enums;

import com.renbevia.renbevia.R;

public enum Navigation {

    ITINERARY("Itinerary", "", R.drawable.ic_calendar),
    SEARCH("Search", "discover", R.drawable.ic_search),
    IDEAS("Ideas", "ideas", R.drawable.ic_lightbulb),
    EXPENSES("Expenses", "trip-expenses", R.drawable.ic_money);

    public String title;
    public String url;
    public int resource;

    Navigation(final String title, final String url, final int resource) {
        this.title = title;
        this.url = url;
        this.resource = resource;
    }

}
