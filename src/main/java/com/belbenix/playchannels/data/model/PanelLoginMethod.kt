/*
 * Settings for one login option: an enabled flag plus tab, sublabel and placeholder text.
 */
package com.belbenix.playchannels.data.model

data class PanelLoginMethod(
    val enabled: Boolean = true,
    val tab: String = "",
    val sublabel: String = "",
    val placeholder: String? = null,
)
