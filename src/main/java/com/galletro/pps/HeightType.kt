/*
 * Lists the three choices for how a height value is given: automatic, vertical or slant.
 */
package com.galletro.pps

enum class HeightType
{
    AUTO,
    VERTICAL,
    SLANT;
}
