/*
 * Builds one shared Retrofit client for KonnecApi over OkHttp with basic logging; the base URL
 * comes from a system property or falls back to a default.
 */
package com.quanerix.data

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // Setting: -Dquanerix.backend.url points the app at another backend (the stub in stubs/, for one).
    private val BASE_URL = System.getProperty("quanerix.backend.url", "https://backend.example/api/")

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(logging)
        .build()

    /**
     * Created on first read, but BASE_URL was already fixed when the object loaded, so the
     * property must be set before ApiClient is first touched.
     */
    val api: KonnecApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(KonnecApi::class.java)
    }
}
