/*
 * Maps each kind of drawer row to the integer code that RecyclerView carries as its view type, and
 * maps codes back. getEnumFromValue inverts the codes with a switch and returns null for any value
 * outside 0 to 5.
 */
package com.renbevia.renbevia.home.navigation.enums;

public enum ListItemViewType {

    HEADER(0),
    NAVIGATION(1),
    DIVIDER(2),
    SETTING(3),
    ACTIVE_TRIP(4),
    CANCELED_TRIP(5);

    /**
     * Returned by NavigationAdapter.getItemViewType; each entry's code must differ from every
     * other entry's code.
     */
    public int type;

    ListItemViewType(final int type) {
        this.type = type;
    }

    public static ListItemViewType getEnumFromValue(final int value) {
        ListItemViewType listItemViewType = null;
        switch (value) {
            case 0:
                listItemViewType = HEADER;
                break;
            case 1:
                listItemViewType = NAVIGATION;
                break;
            case 2:
                listItemViewType = DIVIDER;
                break;
            case 3:
                listItemViewType = SETTING;
                break;
            case 4:
                listItemViewType = ACTIVE_TRIP;
                break;
            case 5:
                listItemViewType = CANCELED_TRIP;
                break;
        }
        return listItemViewType;
    }

}
