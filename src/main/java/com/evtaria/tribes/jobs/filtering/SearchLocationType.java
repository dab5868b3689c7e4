/*
 * Enumerates the three kinds of search location, each with a fixed int used when storing and
 * parcelling searches and a lowercase name used as a reference and in event data.
 */
package com.evtaria.tribes.jobs.filtering;

public enum SearchLocationType {
    Place (0),//Search near named place
    Nearby (1),//Search nearby current location
    AllLocations (2);//Search all locations

    private int value;
    SearchLocationType(int value) {
        this.value = value ;
    }

    public int getValue() {
        return value;
    }
    public static SearchLocationType fromInteger(int x) {
        // Indexes values() by the number, which works because each value equals its declaration
        // position; a number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return SearchLocationType.values()[x];
    }

    public String getDescription() {
        String desc = null;
        switch (this) {
            case Place:
                desc = "place";
                break;
            case Nearby:
                desc = "nearby";
                break;
            case AllLocations:
                desc = "alllocations";
                break;
        }
        return desc;
    }
}
