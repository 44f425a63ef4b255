/*
 * Turns a subscription expiry value, a Unix timestamp string in seconds or milliseconds, into
 * remaining-day counts, Portuguese labels and local date strings. All parsing goes through
 * parseExpiryMillis, which gives null for null, blank or non-numeric input. The label and date
 * methods check for null, blank or "0" first: the full label treats these as unlimited, and the
 * others return an empty string.
 */
package com.belbenix.playchannels.data.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object SubscriptionFormatter {

    fun remainingDays(expDate: String?): Int? {
        val expiryMillis = parseExpiryMillis(expDate) ?: return null
        val diffMillis = expiryMillis - System.currentTimeMillis()
        // toDays truncates toward zero, so anything under 24 hours left, and up to a day past
        // expiry, counts as 0 and reads as today; only a full day past gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(diffMillis).toInt()
    }

    fun remainingDaysLabel(expDate: String?): String {
        if (expDate.isNullOrBlank() || expDate == "0") {
            return "Ilimitado"
        }

        val days = remainingDays(expDate) ?: return ""
        return when {
            days < 0 -> "Expirado"
            days == 0 -> "Dias restantes: hoje"
            days == 1 -> "Dias restantes: 1 dia"
            else -> "Dias restantes: $days dias"
        }
    }

    fun formattedExpiration(expDate: String?): String {
        if (expDate.isNullOrBlank() || expDate == "0") return ""
        val expiryMillis = parseExpiryMillis(expDate) ?: return ""
        // A new formatter is built on each call, using the device's default locale and time zone.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        return formatter.format(Date(expiryMillis))
    }

    fun formattedExpirationDate(expDate: String?): String {
        if (expDate.isNullOrBlank() || expDate == "0") return ""
        val expiryMillis = parseExpiryMillis(expDate) ?: return ""
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        return formatter.format(Date(expiryMillis))
    }

    fun shortRemainingDaysLabel(expDate: String?): String {
        if (expDate.isNullOrBlank() || expDate == "0") return ""
        val days = remainingDays(expDate) ?: return ""
        return when {
            days < 0 -> "- Expirado"
            days == 0 -> "- hoje"
            days == 1 -> "- 1 dia restante"
            else -> "- $days dias restantes"
        }
    }

    /**
     * Unparseable or missing input counts as not expired.
     */
    fun isExpired(expDate: String?): Boolean {
        val days = remainingDays(expDate)
        return days != null && days < 0
    }

    private fun parseExpiryMillis(expDate: String?): Long? {
        val raw = expDate?.trim().orEmpty()
        if (raw.isEmpty()) return null

        val timestamp = raw.toLongOrNull() ?: return null
        // Values below this threshold are treated as seconds rather than milliseconds
        return if (timestamp < 100_000_000_000L) timestamp * 1000L else timestamp
    }
}
