/*
 * One server entry with id, name and URL, and a priority that defaults to 1.
 */
package com.belbenix.playchannels.data.model

data class PanelServer(
    val id: Int = 0,
    val name: String = "",
    val url: String = "",
    val priority: Int = 1,
)
