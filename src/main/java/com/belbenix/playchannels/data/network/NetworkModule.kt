package com.belbenix.playchannels.data.network

import android.content.Context
import com.belbenix.playchannels.R
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.api.XtreamService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkModule {
    private const val SETTINGS_PREFS = "playvods_settings"
    private const val KEY_PANEL_URL = "panel_url"

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Adds http:// when no scheme is given and drops trailing slashes, so "host:80/" gives
     * "http://host:80" and paths can be appended with a leading slash.
     */
    fun normalizeBaseUrl(url: String): String {
        val trimmed = url.trim().trimEnd('/')
        val hasScheme = trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true)
        return if (hasScheme) trimmed else "http://$trimmed"
    }

    fun provideXtreamService(context: Context, baseUrl: String): XtreamService =
        retrofit(normalizeBaseUrl(baseUrl)).create(XtreamService::class.java)

    /**
     * The panel's address is a setting: the value saved under panel_url in the app's settings,
     * else the panel_base_url resource.
     */
    fun panelBaseUrl(context: Context): String =
        context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PANEL_URL, null)
            ?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.panel_base_url)

    fun providePanelService(context: Context): PanelService =
        retrofit(normalizeBaseUrl(panelBaseUrl(context))).create(PanelService::class.java)

    private fun retrofit(baseUrl: String): Retrofit =
        Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
