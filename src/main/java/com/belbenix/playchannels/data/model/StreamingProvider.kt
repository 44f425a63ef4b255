package com.belbenix.playchannels.data.model

// Data class untuk menyimpan info provider favorit
data class StreamingProvider(
    val name: String,
    val logoRes: Int, // Menggunakan resource ID dari drawable
    val keywords: List<String> // Kata kunci untuk pencocokan nama kategori
)
