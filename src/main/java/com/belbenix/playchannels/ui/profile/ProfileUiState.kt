/*
 * Immutable snapshot of the profile screen, with loading and refresh flags, account and server
 * details, preformatted expiry and connection labels, optional support configuration and an
 * optional error message.
 */
package com.belbenix.playchannels.ui.profile

import com.belbenix.playchannels.data.model.PanelSupportConfig

/**
 * The defaults give the state before data arrives: isLoading is true, text fields are empty,
 * planLabel is preset, and expDate, support and errorMessage are null.
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val refreshMessage: String = "",
    val username: String = "",
    val accessCode: String = "",
    val planLabel: String = "Avaliação gratuita",
    val serverName: String = "",
    val serverUrl: String = "",
    val status: String = "",
    val expDate: String? = null,
    val expirationDateLabel: String = "",
    val remainingDaysShortLabel: String = "",
    val activeConnections: String = "",
    val maxConnections: String = "",
    val support: PanelSupportConfig? = null,
    val errorMessage: String? = null,
)
