/*
 * Marker class with no state; only its type is meaningful.
 */
package com.obdadex.roxs2.model.event;

public class ExercisePlayAgain
{
}
