/*
 * No fields or methods; an instance means only its class.
 */
package com.obdadex.roxs2.model.event;

public class PersonalInfoChange
{
}
