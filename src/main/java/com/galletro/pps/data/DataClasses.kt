/*
 * Declares a shared integer sentinel used to mark absent data values.
 */
package com.galletro.pps.data

const val NO_DATA = -9999;
