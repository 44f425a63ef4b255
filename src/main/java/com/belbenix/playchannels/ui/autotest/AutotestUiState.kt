/*
 * Holds the autotest screen's loading flag, status text, error and access code.
 */
package com.belbenix.playchannels.ui.autotest

data class AutotestUiState(
    val isLoading: Boolean = true,
    val statusMessage: String = "Processando informação",
    val errorMessage: String? = null,
    val accessCode: String = ""
)
