package com.melvibex.asdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melvibex.asdk.network.InstagramApi
import com.melvibex.asdk.repositories.StatisticsRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's entry: init once at start, then getRepository(). Instagram's address is the system
 * property "instagram.api.url" (default https://i.instagram.com/); tests and the start command point
 * it at the stand-in on localhost.
 */
object ReaportsSDK {
    /** The background follower sync runs again only after this many minutes. */
    const val followerRefreshIntervalAsMinute = 60

    private const val USER_AGENT =
        "Instagram 219.0.0.12.117 Android (30/11; 420dpi; 1080x2220; samsung; SM-G973F; beyond1; exynos9820; en_US; 346138365)"

    lateinit var context: Context
        private set

    /** The session cookie sent with each request; refreshCookie replaces it. */
    @Volatile
    var cookie: String? = null

    private lateinit var repository: StatisticsRepository

    val apiUrl: String get() = System.getProperty("instagram.api.url", "https://i.instagram.com/")

    fun init(context: Context, cookie: String?) {
        this.context = context.applicationContext
        this.cookie = cookie
        val visitor = OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().header("User-Agent", USER_AGENT).build())
        }.build()
        val session = visitor.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            this.cookie?.let { request.header("Cookie", it) }
            chain.proceed(request.build())
        }.build()
        repository = StatisticsRepository(api(session), api(visitor))
    }

    fun getRepository(): IRepository = repository

    // Callbacks run on the main thread, as the app.statistics callbacks set LiveData values.
    private fun api(client: OkHttpClient): InstagramApi = Retrofit.Builder()
        .baseUrl(apiUrl)
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(InstagramApi::class.java)
}
