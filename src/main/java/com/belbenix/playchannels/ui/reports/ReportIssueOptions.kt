/*
 * Holds a fixed, ordered list of Portuguese issue descriptions as one shared singleton.
 */
package com.belbenix.playchannels.ui.reports

object ReportIssueOptions {
    val options = listOf(
        "Não reproduz",
        "Dá erro ao reproduzir",
        "Tela preta",
        "Imagem ruim / travando",
        "Sem áudio"
    )
}
