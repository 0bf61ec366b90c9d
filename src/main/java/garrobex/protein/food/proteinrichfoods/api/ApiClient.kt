/*
 * Builds one Retrofit instance on first use and caches it. Its OkHttp client has 45-second connect
 * and read timeouts and logs headers, and Gson parses the bodies. The RxJava2 adapter subscribes
 * calls on the io scheduler. For Observable return types, the custom factory registered first
 * wraps that adapter and moves results to the main thread. Single returns such as APIs.nutrient
 * skip the custom factory and stay on io unless the caller switches threads.
 */
package garrobex.protein.food.proteinrichfoods.api

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private const val TIMEOUT_CONNECT: Int = 45
    private const val TIMEOUT_READ: Int = 45
    /**
     * Null until the first getClient call.
     */
    private var retrofit: Retrofit? = null

    /**
     * The client is built on the first call and the same instance is returned afterwards. The
     * "protein.api.url" system property, when set, replaces the base URL.
     */
    fun getClient(): Retrofit? {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("protein.api.url", "https://protein-rich-foods.firebaseio.com/"))
                .client(okHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ObserveOnMainCallAdapterFactory(AndroidSchedulers.mainThread()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
        }
        return retrofit
    }

    private fun okHttpClient(): OkHttpClient {
        val httpLogging = HttpLoggingInterceptor()
        // Each assignment replaces the previous one, so only HEADERS is in effect.
        httpLogging.level = HttpLoggingInterceptor.Level.BODY
        httpLogging.level = HttpLoggingInterceptor.Level.BASIC
        httpLogging.level = HttpLoggingInterceptor.Level.HEADERS

        // The logging interceptor is added after this one, so it logs the request this one
        // rebuilds.
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()

                val builder = request.newBuilder()
                    .method(request.method(), request.body())

                chain.proceed(builder.build())
            }
            .connectTimeout(TIMEOUT_CONNECT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
            .addInterceptor(httpLogging)
        return builder.build()
    }

    private class ObserveOnMainCallAdapterFactory(val scheduler: Scheduler) :
        CallAdapter.Factory() {

        override fun get(
            returnType: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): CallAdapter<*, *>? {
            // Observable<Nutrient> has raw type Observable and passes. For Single<Nutrient>,
            // returning null makes Retrofit try the next factory.
            if (CallAdapter.Factory.getRawType(returnType) != Observable::class.java) {
                return null // Ignore non-Observable types.
            }
            // nextCallAdapter skips this factory and finds the RxJava2 adapter, so this factory
            // never recurses into itself.
            val adapter = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Observable<*>>

            return object : CallAdapter<Any, Any> {
                override fun responseType() = adapter.responseType()
                // observeOn follows the inner adapter's io subscription, so the request runs on io
                // and emissions arrive on the main thread.
                override fun adapt(call: Call<Any>): Any = adapter.adapt(call).observeOn(scheduler)
            }
        }
    }
}
