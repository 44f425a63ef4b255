/*
 * Defines the player route pattern and builds concrete routes, URI-encoding each argument so
 * characters like & or ? in a stream URL cannot break the query.
 */
package com.belbenix.playchannels.ui.player

import android.net.Uri

object PlayerRoutes {
    const val ROUTE = "player?url={url}&contentId={contentId}&title={title}"

    fun buildRoute(url: String, contentId: String, title: String): String {
        val encodedUrl = Uri.encode(url)
        val encodedContentId = Uri.encode(contentId)
        val encodedTitle = Uri.encode(title)
        return "player?url=$encodedUrl&contentId=$encodedContentId&title=$encodedTitle"
    }
}
