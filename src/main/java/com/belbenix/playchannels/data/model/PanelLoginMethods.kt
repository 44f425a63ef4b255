/*
 * Pairs the account and code login options, each defaulting to an enabled option with blank text.
 */
package com.belbenix.playchannels.data.model

data class PanelLoginMethods(
    val conta: PanelLoginMethod = PanelLoginMethod(),
    val codigo: PanelLoginMethod = PanelLoginMethod(),
)
