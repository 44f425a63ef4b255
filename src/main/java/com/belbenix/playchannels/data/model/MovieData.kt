package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

// ── Movie ──────────────────────────────────────────────────────────────────
data class MovieData(
    val info: MovieInfo?,
    @SerializedName("movie_data") val movieData: StreamItem?,
)
