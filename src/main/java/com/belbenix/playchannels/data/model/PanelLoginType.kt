/*
 * Lists the two login kinds, each with the string it uses for the API.
 */
package com.belbenix.playchannels.data.model

enum class PanelLoginType(val apiValue: String) {
    CONTA("account"),
    CODIGO("code");

    companion object {
        /**
         * Matches case-insensitively on either key form, so "CONTA" and "code" both resolve; any
         * other key gives null.
         */
        fun fromKey(key: String): PanelLoginType? = when (key.lowercase()) {
            "account", "conta" -> CONTA
            "code", "codigo" -> CODIGO
            else -> null
        }
    }
}
