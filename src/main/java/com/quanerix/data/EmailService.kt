/*
 * Sends one plain-text email per call through Mailjet's send endpoint, using a Retrofit client
 * built once per instance. Each outgoing request passes through a body-level logger and then an
 * interceptor that adds HTTP Basic credentials from the constructor key and secret. send wraps
 * sender and recipient into a single-message request and posts it. Any failure is logged and
 * rethrown.
 */
package com.quanerix.data

import android.util.Log
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Minimal email service using Mailjet REST API via Retrofit.
 */
class EmailService(private val apiKey: String, private val apiSecret: String) {
    /**
     * Interceptors run in the order they are added, so this logger sees the request before the
     * Authorization header is attached.
     */
    private val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    private val client = OkHttpClient.Builder()
        .addInterceptor(logging)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Authorization", Credentials.basic(apiKey, apiSecret))
                .build()
            // Logged after the header is added, so this line shows the final request URL.
            Log.d("EmailService", "Sending request to: ${request.url}")
            chain.proceed(request)
        }
        .build()

    /**
     * The system property can replace the base URL; when it is unset, the default Mailjet host is
     * used.
     */
    private val api: MailjetApi = Retrofit.Builder()
        .baseUrl(System.getProperty("quanerix.mailjet.url", "https://api.mailjet.com/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MailjetApi::class.java)

    /**
     * Sends a plain-text email.
     * @param to recipient email address
     * @param subject email subject
     * @param body plain‑text body
     * @param fromEmail the sender's email address
     */
    suspend fun send(to: String, subject: String, body: String, fromEmail: String) {
        try {
            // Every message gets the same fixed sender display name; only the address varies.
            val from = EmailContact(Email = fromEmail, Name = "Konnec Paye System")
            val recipient = EmailContact(Email = to)
            val message = MailjetMessage(
                From = from,
                To = listOf(recipient),
                Subject = subject,
                TextPart = body
            )
            val request = MailjetRequest(Messages = listOf(message))
            api.sendEmail(request)
            Log.d("EmailService", "Email sent successfully to $to")
        } catch (e: Exception) {
            Log.e("EmailService", "Error sending email", e)
            // Rethrown so callers still see the failure after it is logged.
            throw e
        }
    }

}
