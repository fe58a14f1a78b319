/*
 * Empty class with no fields or methods.
 */
package com.obdadex.roxs2.model.remote;

public class RemoteRockGroup {

}
