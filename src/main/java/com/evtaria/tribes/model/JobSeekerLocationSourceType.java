/*
 * Lists the sources of a job seeker location, each with the integer code stored for it.
 */
package com.evtaria.tribes.model;

public enum JobSeekerLocationSourceType {
    UserSupplied(0),
    Facebook(1),
    LinkedIn(2),
    Sensor(3),
    Intercom(4);

    private int value;

    private JobSeekerLocationSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Indexes values() directly, so value must lie between 0 and 4, matching each constant's
     * ordinal.
     */
    public static JobSeekerLocationSourceType fromInteger(int value) {
        JobSeekerLocationSourceType[] sources = JobSeekerLocationSourceType.values();

        return sources[value];
    }
}
