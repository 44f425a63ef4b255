/*
 * Derives a per-device access code by hashing the Android ID, or a fixed fallback when it is null
 * or blank, with SHA-256, then keeping the first 16 hex digits in uppercase, grouped in hyphenated
 * blocks of four. getOrCreateAccessCode caches the code in private shared preferences. It returns
 * the stored code while that still normalizes to 16 characters, and otherwise re-derives the code
 * and overwrites it.
 */
package com.belbenix.playchannels.data.util

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

object DeviceIdentifier {

    private const val PREFS_NAME = "playvods_device"
    private const val KEY_ACCESS_CODE = "access_code"

    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        return androidId?.takeIf { it.isNotBlank() } ?: "playvods-device"
    }

    fun getOrCreateAccessCode(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_ACCESS_CODE, null)
        // A stored code is reformatted on return, so one saved in lowercase or without hyphens
        // comes back in grouped form.
        if (existing != null && normalizeCompact(existing).length == 16) {
            return formatAccessCode(existing)
        }

        val generated = deriveAccessCodeFromDevice(getDeviceId(context))
        prefs.edit().putString(KEY_ACCESS_CODE, generated).apply()
        return generated
    }

    fun deriveAccessCodeFromDevice(deviceId: String): String {
        val hash = sha256("playvods:$deviceId").take(16).uppercase(Locale.ROOT)
        return formatAccessCode(hash)
    }

    fun formatAccessCode(raw: String): String {
        val compact = normalizeCompact(raw)
        // For example, 'ab-cd12345' compacts to 'ABCD12345' and becomes 'ABCD-1234-5'.
        if (compact.length <= 4) return compact
        return compact.chunked(4).joinToString("-")
    }

    fun normalizeCompact(code: String): String {
        return code.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }
    }

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray())
        return bytes.joinToString(separator = "") { "%02x".format(it) }
    }
}
