/*
 * Gson model for a category, where the raw id is left untyped so that it can hold whatever JSON
 * value arrives, and `categoryId` exposes it as a string.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id")
    internal val categoryIdRaw: Any? = null,
    @SerializedName("category_name")
    val categoryName: String = ""
) {
    /**
     * Falls back to an empty string whenever `asIdString` yields null, for example when
     * `category_id` is missing.
     */
    val categoryId: String get() = categoryIdRaw.asIdString() ?: ""
}
