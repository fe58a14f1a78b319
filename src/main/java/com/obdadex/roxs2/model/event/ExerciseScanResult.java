/*
 * Holds a single Athlete in a public, writable field set by the constructor.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.model.Athlete;

public class ExerciseScanResult
{
    public Athlete athlete;

    public ExerciseScanResult(Athlete athlete)
    {
        this.athlete = athlete;
    }
};
