package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

/**
 * Configuração do suporte (contato via WhatsApp).
 */
data class PanelSupportConfig(
    val enabled: Boolean = true,
    val name: String = "",
    val whatsapp: String = "",
    @SerializedName("photo_url") val photoUrl: String = "",
    val message: String = "Escaneie o QR ou chame no WhatsApp para renovar seu acesso.",
)
