package com.galletro.pps.mvi

import androidx.lifecycle.ViewModel
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

class MainMVIModel : ViewModel(), ContainerHost<MainState, MainSideEffect> {
    override val container = container<MainState, MainSideEffect>(MainState())

    fun intent(i: MainIntent) = when (i) {
        is MainIntent.AddDPOSFileIntent -> intent {
            val file = i.dposFile
            // As in MainActivity, only a file added while none is base becomes the base.
            file.isBase.value = state.m_files.none { it.isBase.value }
            reduce { state.copy(m_files = (state.m_files + file).toMutableList()) }
            postSideEffect(MainSideEffect.Toast("${file.filename} added"))
        }
    }
}
