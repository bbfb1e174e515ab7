/*
 * Enumerates fault classes from NONE through UNKNOWN, as plain constants.
 */
package com.welmetra.digitalr.auto.algos;

public enum Reflectometry$Fault
{
	NONE, OPEN, SHORT, SOFT, HOTSPOT, NOCABLE, PROBEFAULTY, UNKNOWN;

}
