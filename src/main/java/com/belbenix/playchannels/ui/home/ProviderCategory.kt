/*
 * Pairs a provider name with nullable VOD and series category ids and names.
 */
package com.belbenix.playchannels.ui.home

data class ProviderCategory(
    val providerName: String,
    val vodCategoryId: String?,
    val vodCategoryName: String?,
    val seriesCategoryId: String?,
    val seriesCategoryName: String?
)
