package com.belbenix.playchannels.data.api

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.LoginResponse
import com.belbenix.playchannels.data.model.MovieData
import com.belbenix.playchannels.data.model.SeriesInfoResponse
import com.belbenix.playchannels.data.model.SeriesItem
import com.belbenix.playchannels.data.model.StreamItem
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Xtream Codes player API. Every call goes to player_api.php with the account's credentials;
 * without an action the server answers with the account and server info.
 */
interface XtreamService {
    @GET("player_api.php")
    suspend fun login(
        @Query("username") user: String,
        @Query("password") pass: String
    ): LoginResponse

    /**
     * action is get_vod_categories or get_series_categories.
     */
    @GET("player_api.php")
    suspend fun getCategories(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("action") action: String
    ): List<Category>

    /**
     * A null categoryId is left out of the query, so the whole catalogue is listed.
     */
    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("category_id") categoryId: String? = null
    ): List<StreamItem>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("category_id") categoryId: String? = null
    ): List<SeriesItem>

    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("vod_id") streamId: Int
    ): MovieData

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("series_id") seriesId: Int
    ): SeriesInfoResponse
}
