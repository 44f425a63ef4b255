/*
 * Builds playback URLs of the form base/kind/user/pass/id with an optional extension, for movies,
 * series episodes and live streams, after passing the base URL through
 * NetworkModule.normalizeBaseUrl. The ServerSession overloads just unpack the session's username,
 * password and server base URL into the string overloads, and live streams have no such overload.
 */
package com.belbenix.playchannels.data.util

import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.session.ServerSession

object StreamUrlBuilder {
    fun movieUrl(session: ServerSession, streamId: Int, extension: String = ""): String {
        return movieUrl(session.username, session.password, streamId, extension, session.serverBaseUrl)
    }
    fun episodeUrl(session: ServerSession, episodeId: Int, extension: String = ""): String {
        return episodeUrl(session.username, session.password, episodeId, extension, session.serverBaseUrl)
    }
    fun movieUrl(user: String, pass: String, streamId: Int, extension: String = "", baseUrl: String): String {
        // A blank extension adds no suffix; otherwise it follows a dot, so id 42 with 'mp4' ends
        // in '/42.mp4'.
        val ext = if (extension.isBlank()) "" else ".$extension"
        return "${NetworkModule.normalizeBaseUrl(baseUrl)}/movie/$user/$pass/$streamId$ext"
    }
    fun episodeUrl(user: String, pass: String, episodeId: Int, extension: String = "", baseUrl: String): String {
        val ext = if (extension.isBlank()) "" else ".$extension"
        return "${NetworkModule.normalizeBaseUrl(baseUrl)}/series/$user/$pass/$episodeId$ext"
    }
    fun liveUrl(user: String, pass: String, streamId: Int, extension: String = "", baseUrl: String): String {
        val ext = if (extension.isBlank()) "" else ".$extension"
        return "${NetworkModule.normalizeBaseUrl(baseUrl)}/live/$user/$pass/$streamId$ext"
    }
}
