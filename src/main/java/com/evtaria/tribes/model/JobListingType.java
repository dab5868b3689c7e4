/*
 * Lists the listing employment types, each with the integer code stored in records and a display
 * label.
 */
package com.evtaria.tribes.model;

public enum JobListingType {
    Permanent(0),
    PartTime(1),
    Freelance(2);

    private int value;

    private JobListingType(int value) {
        this.value = value;
    }

    public String getDescription() {
        switch(this) {
            case Permanent:
                return "Full-Time";
            case PartTime:
                return "Part-Time";
            case Freelance:
                return "Freelance";
            default:
                return null;
        }
    }
    public int getValue() {
        return value;
    }

    /**
     * Looks up by position in values(), which works because each code equals its ordinal; codes of
     * 3 or higher return null.
     */
    public static JobListingType fromInteger(int value) {
        JobListingType[] types = JobListingType.values();

        return types.length > value ? types[value] : null;
    }
}
