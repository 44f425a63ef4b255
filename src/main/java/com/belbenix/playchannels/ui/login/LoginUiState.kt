/*
 * Immutable login screen state that starts with config marked loading and the built-in default
 * config.
 */
package com.belbenix.playchannels.ui.login

import com.belbenix.playchannels.data.model.PanelLoginConfig

data class LoginUiState(
    val isLoading: Boolean = false,
    val isConfigLoading: Boolean = true,
    val errorMessage: String? = null,
    val loginConfig: PanelLoginConfig = defaultLoginConfig()
)
