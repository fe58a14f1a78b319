/*
 * Fieldless class whose instances differ from other types only by their class.
 */
package com.obdadex.roxs2.model.event;

public class AthletesResultsUpload
{
}
