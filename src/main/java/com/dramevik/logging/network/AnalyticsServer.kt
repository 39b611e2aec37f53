/*
 * Posts AnalyticsData as a Gson body to "/smartsdk"; the leading slash resolves that path from the
 * host root.
 */
package com.dramevik.logging.network

import com.dramevik.logging.model.AnalyticsData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface AnalyticsServer {
    @POST("/smartsdk")
    fun sendAnalytics(@Body analyticsData: AnalyticsData): Call<Void>
}
