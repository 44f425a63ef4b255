/*
 * Lazily builds an XtreamService for the session's server and reuses it until the normalized base
 * URL changes. invalidate forces the next get to build a fresh instance even for the same URL.
 */
package com.belbenix.playchannels.data.network

import android.content.Context
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.session.ServerSession

class XtreamServiceHolder(
    private val context: Context,
    private val session: ServerSession
) {
    private var cachedUrl: String? = null
    private var cachedService: XtreamService? = null

    fun get(): XtreamService {
        val current = NetworkModule.normalizeBaseUrl(session.serverBaseUrl)
        // The URL is reread from the session on each call, so a switch of server is picked up
        // without calling invalidate.
        if (cachedService == null || cachedUrl != current) {
            cachedUrl = current
            cachedService = NetworkModule.provideXtreamService(context, current)
        }
        return cachedService!!
    }

    fun invalidate() {
        cachedUrl = null
        cachedService = null
    }
}
