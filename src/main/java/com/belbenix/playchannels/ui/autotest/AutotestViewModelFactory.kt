/*
 * Builds AutotestViewModel from the given PanelService and ServerSession for ViewModelProvider.
 */
package com.belbenix.playchannels.ui.autotest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.session.ServerSession

class AutotestViewModelFactory(
    private val panelService: PanelService,
    private val session: ServerSession
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of AutotestViewModel, such as ViewModel
        // itself. Any unrelated class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(AutotestViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AutotestViewModel(panelService, session) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
