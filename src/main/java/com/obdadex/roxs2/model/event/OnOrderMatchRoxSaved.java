/*
 * Carries one int type code in a public field, alongside named constants for codes 1 through 8.
 */
package com.obdadex.roxs2.model.event;

public class OnOrderMatchRoxSaved
{
    public static final int EXERCISE_LEVEL = 8;
    public static final int PRESET_EDIT = 1;
    public static final int PRESET_START = 2;
    public static final int PRESET_START_SESSION = 4;
    public static final int PRESET_START_VIDEO = 7;
    public static final int PRESET_START_WEB_ANALYTICS = 5;
    public static final int PRESET_START_WEB_LEADERBOARD = 6;
    public static final int PRESET_START_WEB_PRESET = 3;
    public static final int SETUP = 8;
    /**
     * This field is not checked against the constants: any int passed to the constructor is
     * stored, and it stays writable afterwards.
     */
    public int type;

    public OnOrderMatchRoxSaved(int type)
    {
        this.type = type;
    }
}
