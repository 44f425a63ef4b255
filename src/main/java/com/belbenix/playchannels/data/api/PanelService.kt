/*
 * Declares the panel's HTTP endpoints for Retrofit, which generates the implementation. Each call
 * is a suspend function that returns the JSON body decoded into a model type. The paths are
 * relative, so they resolve against the base URL the Retrofit instance is built with.
 */
package com.belbenix.playchannels.data.api

import com.belbenix.playchannels.data.model.ContentReportRequest
import com.belbenix.playchannels.data.model.ContentReportResponse
import com.belbenix.playchannels.data.model.ContentReportsListResponse
import com.belbenix.playchannels.data.model.PanelAuthRequest
import com.belbenix.playchannels.data.model.PanelAuthResponse
import com.belbenix.playchannels.data.model.PanelAutotestRequest
import com.belbenix.playchannels.data.model.PanelConfigResponse
import com.belbenix.playchannels.data.model.PanelServersResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PanelService {
    @GET("api/config.php")
    suspend fun getConfig(): PanelConfigResponse

    @GET("api/servers.php")
    suspend fun getServers(): PanelServersResponse

    @POST("api/auth.php")
    suspend fun authenticate(@Body request: PanelAuthRequest): PanelAuthResponse

    /**
     * Returns the same response type as authenticate, so callers can handle an autotest reply the
     * same way as a login reply.
     */
    @POST("api/autotest.php")
    suspend fun requestAutotest(@Body request: PanelAutotestRequest): PanelAuthResponse

    @POST("api/reports.php")
    suspend fun submitReport(@Body request: ContentReportRequest): ContentReportResponse

    /**
     * Uses the same path as submitReport but as a GET, with the username sent in the query string,
     * e.g. api/reports.php?username=demo.
     */
    @GET("api/reports.php")
    suspend fun getReports(@Query("username") username: String): ContentReportsListResponse
}
