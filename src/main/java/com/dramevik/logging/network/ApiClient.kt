/*
 * Builds one Retrofit instance over OkHttp from the Configuration's host and headers, converting
 * bodies with Gson, and creates AnalyticsServer implementations from it.
 */
package com.dramevik.logging.network

import com.dramevik.logging.Configuration
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiClient(config: Configuration) {

    private val interceptorLazy: Lazy<HttpLoggingInterceptor> = lazy { HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE } }
    /**
     * Must stay below interceptorLazy, because property initializers run top to bottom and
     * loggingInterceptor() reads that field.
     */
    private val httpClient = OkHttpClient.Builder()
            .addInterceptor(HeadersInterceptor(config.headers))
            .addInterceptor(loggingInterceptor())
            .build()


    private val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .baseUrl(config.host)
            .build()

    private fun loggingInterceptor(): HttpLoggingInterceptor = interceptorLazy.value

    /**
     * Each call makes a new proxy, but all proxies share the same Retrofit and OkHttp client.
     */
    fun createAnalyticsServer(): AnalyticsServer {
        return retrofit.create(AnalyticsServer::class.java)
    }

}
