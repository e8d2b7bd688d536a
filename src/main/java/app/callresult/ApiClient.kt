/*
 * Builds the Retrofit ApiService lazily on first use. Its OkHttp client has an interceptor that
 * reads the saved token from preferences on every request and adds an Authorization header when a
 * token exists.
 */
package app.callresult

import ir.meldemex.govahinameplus.tools.SP_TOKEN
import ir.meldemex.govahinameplus.tools.SP_TOKEN_TYPE
import ir.meldemex.govahinameplus.tools.WebServiceBaseUrl
import ir.meldemex.govahinameplus.tools.getPrefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gives the one ApiService. The base URL is WebServiceBaseUrl unless the system property
 * `govahiname.baseUrl` names another server (the backend stand-in on this machine).
 */
object ApiClient {
    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val prefs = getPrefs()
            val token = prefs.getString(SP_TOKEN, null)
            // With no stored token the request goes out untouched. Otherwise the header is the
            // stored type (Bearer by default), a space and the token, e.g. "Bearer abc".
            val request = if (token == null) chain.request() else chain.request().newBuilder()
                .header("Authorization", "${prefs.getString(SP_TOKEN_TYPE, "Bearer")} $token").build()
            chain.proceed(request)
        }.build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("govahiname.baseUrl") ?: WebServiceBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
    }
}
