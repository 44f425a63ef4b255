/*
 * Persists the current server's connection details and account info in a private SharedPreferences
 * file. Each property reads and writes its own key. String getters return "" for an absent key,
 * except expDate, which returns null. saveLogin writes the login fields in one edit applied
 * together. clear wipes every key, after which isLoggedIn reports false.
 */
package com.belbenix.playchannels.data.session

import android.content.Context
import android.content.SharedPreferences

class ServerSession(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var serverBaseUrl: String
        get() = prefs.getString(KEY_SERVER_URL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    var serverName: String
        get() = prefs.getString(KEY_SERVER_NAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SERVER_NAME, value).apply()

    var username: String
        get() = prefs.getString(KEY_USERNAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    var password: String
        get() = prefs.getString(KEY_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PASSWORD, value).apply()

    var expDate: String?
        get() = prefs.getString(KEY_EXP_DATE, null)
        set(value) = prefs.edit().putString(KEY_EXP_DATE, value).apply()

    var accessCode: String
        get() = prefs.getString(KEY_ACCESS_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_ACCESS_CODE, value).apply()

    var planLabel: String
        get() = prefs.getString(KEY_PLAN_LABEL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PLAN_LABEL, value).apply()

    /**
     * Requires the URL, username and password to all be non-blank; serverName, expDate, accessCode
     * and planLabel play no part in the result.
     */
    fun isLoggedIn(): Boolean =
        serverBaseUrl.isNotBlank() &&
            username.isNotBlank() &&
            password.isNotBlank()

    fun saveLogin(
        serverUrl: String,
        serverName: String,
        username: String,
        password: String,
        expDate: String?,
        accessCode: String? = null,
        planLabel: String? = null
    ) {
        // A null expDate removes any stored value, whereas a null accessCode or planLabel leaves
        // the previous value in place.
        prefs.edit()
            .putString(KEY_SERVER_URL, serverUrl)
            .putString(KEY_SERVER_NAME, serverName)
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
            .putString(KEY_EXP_DATE, expDate)
            .apply {
                // This apply is Kotlin's scope function on the editor; the trailing apply() is the
                // one that persists the edits.
                if (accessCode != null) putString(KEY_ACCESS_CODE, accessCode)
                if (planLabel != null) putString(KEY_PLAN_LABEL, planLabel)
            }
            .apply()
    }

    fun clear() {
        // Removes every key in the file, including accessCode and planLabel.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "playchannels_session"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_SERVER_NAME = "server_name"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_EXP_DATE = "exp_date"
        private const val KEY_ACCESS_CODE = "access_code"
        private const val KEY_PLAN_LABEL = "plan_label"
    }
}
