/*
 * Login screen text and options; every field has a default, so PanelLoginConfig() with no
 * arguments builds a complete fallback configuration.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class PanelLoginConfig(
    val title: String = "Entrar",
    val subtitle: String = "Faça login com seu código de acesso",
    @SerializedName("default_tab") val defaultTab: String = "conta",
    @SerializedName("app_name") val appName: String = "PlayVods",
    val methods: PanelLoginMethods = PanelLoginMethods()
)
