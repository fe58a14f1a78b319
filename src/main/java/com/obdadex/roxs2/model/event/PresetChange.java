/*
 * Carries a type code and a preset_id in public fields, with constants for the two named codes.
 */
package com.obdadex.roxs2.model.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PresetChange
{
    public static final int PRESET_DELETE = 2;
    public static final int PRESET_EDIT = 1;
    public long preset_id;
    public int type;

    /**
     * Leaves type and preset_id at their defaults of 0 and 0L.
     */
    public PresetChange()
    {
    }

    public PresetChange(@TYPE int type, long preset_id)
    {
        this.type = type;
        this.preset_id = preset_id;
    }

    /**
     * SOURCE retention discards this annotation at compile time. It only tags the constructor
     * parameter and does not restrict values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface TYPE {}
}
