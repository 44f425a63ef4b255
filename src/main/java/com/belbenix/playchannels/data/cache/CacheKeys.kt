package com.belbenix.playchannels.data.cache

import java.util.Locale

object CacheKeys {
    fun account(username: String, serverUrl: String): String {
        val user = username.trim().lowercase(Locale.ROOT)
        val server = serverUrl.trim().lowercase(Locale.ROOT)
        return "$user@$server"
    }
}
