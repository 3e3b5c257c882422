/*
 * Screen state of MainMVIModel: the picked files and the PPS client.
 */
package com.galletro.pps.mvi

import com.galletro.pps.DPOSFile
import com.galletro.pps.PPS

data class MainState(
    val m_files: MutableList<DPOSFile> = mutableListOf(),
    val m_pps: PPS = PPS()
)
