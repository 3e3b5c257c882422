/*
 * ViewModel holding the DPOSFile list and a PPS instance; hasBase is true when any file is marked
 * base and false for an empty list.
 */
package com.galletro.pps

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    val m_files = mutableListOf<DPOSFile>()
    val m_pps = PPS()

    fun hasBase(): Boolean {
        for (file in m_files) if (file.isBase.value) return true
        return false
    }
}
