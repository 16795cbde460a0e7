/*
 * Declares the backend calls as suspend Retrofit endpoints. Login returns an AuthResponse. The
 * user list and the entry read and write take the token as the raw Authorization header.
 */
package com.quanerix.data

import com.quanerix.data.db.TimeEntryEntity
import com.quanerix.data.db.UserEntity
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * API Interface for the KONNEC PAY Backend
 */
interface KonnecApi {
    
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    // Lists all users
    @GET("auth/users")
    suspend fun listUsers(@Header("Authorization") token: String): List<UserEntity>

    @GET("entries")
    suspend fun getEntries(@Header("Authorization") token: String): List<TimeEntryEntity>

    @POST("entries")
    suspend fun saveEntry(
        @Header("Authorization") token: String,
        @Body entry: TimeEntryEntity
    ): TimeEntryEntity

    /**
     * Sends no token, and the nullable Void return means any response body is ignored.
     */
    @POST("auth/change-password")
    suspend fun resetPassword(
        @Body request: ResetPasswordRequest
    ): Void?
}
