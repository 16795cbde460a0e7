/*
 * Posts a MailjetRequest to the v3.1 send path; the response is discarded.
 */
package com.quanerix.data

import retrofit2.http.Body
import retrofit2.http.POST

interface MailjetApi {
    @POST("v3.1/send")
    suspend fun sendEmail(@Body body: MailjetRequest)
}
