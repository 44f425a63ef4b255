// Stand-in for the Xtream Codes server (not a real one): player_api.php (login and the VOD and
// series actions XtreamService calls), the stream paths of StreamUrlBuilder, which serve a tiny
// MP4 to a valid unexpired account, and /images/poster.png, the one poster of the catalogue.
package com.belbenix.playchannels.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Routes each request by path to the JSON API, the poster or the stream handler, and answers all
 * of them from one Catalog, matching credentials through catalog.login on every API and stream
 * request. The added and last_modified values are counted back from the current time, so they
 * change as the clock moves.
 */
class XtreamStandIn(val catalog: Catalog = Catalog.load()) : HttpStandIn() {
    private val media: ByteArray by lazy { resource("/media/sample.mp4") }
    private val poster: ByteArray by lazy { resource("/media/poster.png") }

    /** No trailing slash, as the panel's server_url. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): XtreamStandIn = apply { listen(port) }

    private val posterUrl get() = "$baseUrl/images/poster.png"

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val parts = path.trim('/').split('/')
        when {
            path == "/player_api.php" -> playerApi(exchange)
            path == "/images/poster.png" -> exchange.bytes(poster, "image/png")
            parts.size == 4 && (parts[0] == "movie" || parts[0] == "series") -> stream(exchange, parts)
            else -> exchange.notFound()
        }
    }

    private fun playerApi(exchange: HttpExchange) {
        val query = exchange.query()
        val account = catalog.login(query["username"], query["password"])
        val action = query["action"].orEmpty()
        if (action.isEmpty()) {
            // Real servers answer wrong credentials with 200 and auth 0, without server_info.
            if (account == null) return exchange.json(200, mapOf("user_info" to mapOf("auth" to 0)))
            return exchange.json(200, mapOf(
                "user_info" to mapOf(
                    "username" to account.username, "auth" to 1, "status" to if (account.active) "Active" else "Expired",
                    "exp_date" to account.expDate.toString(), "active_cons" to "0",
                    "max_connections" to account.maxConnections.toString(),
                ),
                "server_info" to mapOf(
                    "url" to "127.0.0.1", "port" to port.toString(), "https_port" to "", "server_protocol" to "http",
                    "timezone" to "America/Sao_Paulo",
                ),
            ))
        }
        if (account == null || !account.active) return exchange.json(401, mapOf("user_info" to mapOf("auth" to 0)))
        val categoryId = query["category_id"].orEmpty()
        val file = catalog.file
        when (action) {
            "get_vod_categories" -> exchange.json(200, file.vodCategories)
            "get_series_categories" -> exchange.json(200, file.seriesCategories)
            "get_vod_streams" -> exchange.json(200, file.movies
                .filter { categoryId.isEmpty() || it.categoryId == categoryId }
                .map(::streamItem))
            "get_series" -> exchange.json(200, file.series
                .filter { categoryId.isEmpty() || it.categoryId == categoryId }
                .map(::seriesItem))
            "get_vod_info" -> {
                val movie = file.movies.find { it.streamId.toString() == query["vod_id"] } ?: return exchange.notFound()
                exchange.json(200, mapOf(
                    "info" to mapOf(
                        "name" to movie.name, "movie_image" to posterUrl, "cover_big" to posterUrl,
                        "backdrop_path" to listOf(posterUrl), "plot" to movie.plot, "genre" to movie.genre,
                        "year" to movie.year, "duration" to movie.duration, "rating" to movie.rating,
                    ),
                    "movie_data" to streamItem(movie),
                ))
            }
            "get_series_info" -> {
                val series = file.series.find { it.seriesId.toString() == query["series_id"] } ?: return exchange.notFound()
                exchange.json(200, seriesInfo(series))
            }
            else -> exchange.notFound()
        }
    }

    private fun daysAgo(days: Int) = (nowSeconds() - days * 86_400L).toString()

    private fun streamItem(movie: Movie) = mapOf(
        "name" to movie.name, "stream_type" to "movie", "stream_id" to movie.streamId,
        "stream_icon" to posterUrl, "added" to daysAgo(movie.addedDaysAgo), "category_id" to movie.categoryId,
        "rating" to movie.rating, "container_extension" to "mp4",
    )

    private fun seriesItem(series: Series) = mapOf(
        "name" to series.name, "series_id" to series.seriesId, "cover" to posterUrl,
        "plot" to series.plot, "genre" to series.genre, "category_id" to series.categoryId,
        "rating" to series.rating, "last_modified" to daysAgo(series.modifiedDaysAgo), "releaseDate" to "${series.year}-01-01",
    )

    /** Seasons are numbered from 1 in file order, as are the episodes of each season. */
    private fun seriesInfo(series: Series) = mapOf(
        "info" to mapOf(
            "name" to series.name, "plot" to series.plot, "genre" to series.genre, "rating" to series.rating,
            "cover" to posterUrl, "releaseDate" to "${series.year}-01-01", "backdrop_path" to listOf(posterUrl),
        ),
        "seasons" to series.seasons.mapIndexed { i, season ->
            mapOf("season_number" to i + 1, "name" to "Temporada ${i + 1}", "episode_count" to season.episodes.size)
        },
        "episodes" to series.seasons.withIndex().associate { (i, season) ->
            "${i + 1}" to season.episodes.mapIndexed { j, episode ->
                mapOf(
                    "id" to episode.id.toString(), "episode_num" to j + 1, "season" to i + 1,
                    "title" to episode.title, "container_extension" to "mp4",
                )
            }
        },
    )

    /** /movie|series/{user}/{pass}/{id}.{ext}: the media file for a valid account and a known id. */
    private fun stream(exchange: HttpExchange, parts: List<String>) {
        val account = catalog.login(parts[1], parts[2])
        if (account == null || !account.active) return exchange.json(401, mapOf("message" to "Acesso negado"))
        val id = parts[3].substringBefore('.').toIntOrNull()
        val known = if (parts[0] == "movie") catalog.file.movies.any { it.streamId == id }
        else catalog.file.series.any { s -> s.seasons.any { season -> season.episodes.any { it.id == id } } }
        if (!known) return exchange.notFound()
        exchange.bytes(media, "video/mp4")
    }

    /** The whole file, or the one "bytes=from-[to]" range ExoPlayer asks for, with 206. */
    private fun HttpExchange.bytes(data: ByteArray, type: String) {
        responseHeaders.set("Content-Type", type)
        responseHeaders.set("Accept-Ranges", "bytes")
        // Only a single "bytes=from-[to]" range is honoured. A suffix range such as "bytes=-500"
        // or a list of ranges fails the regex, so the whole file is sent with 200. A typical HTTP
        // file server would answer those with 206.
        val range = requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d+)-(\d*)""").matchEntire(it.trim()) }
        val from = range?.groupValues?.get(1)?.toIntOrNull() ?: if (range == null) 0 else Int.MAX_VALUE
        val to = minOf(range?.groupValues?.get(2)?.toIntOrNull() ?: data.size, data.size - 1)
        if (from > to) {
            responseHeaders.set("Content-Range", "bytes */${data.size}")
            return sendResponseHeaders(416, -1)
        }
        if (range != null) responseHeaders.set("Content-Range", "bytes $from-$to/${data.size}")
        val head = requestMethod == "HEAD"
        sendResponseHeaders(if (range != null) 206 else 200, if (head) -1 else (to - from + 1).toLong())
        if (!head) responseBody.write(data, from, to - from + 1)
    }

    private fun resource(path: String): ByteArray =
        javaClass.getResourceAsStream(path)?.use { it.readBytes() } ?: error("$path is not on the classpath")
}
