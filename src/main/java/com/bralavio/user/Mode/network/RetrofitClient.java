/*
 * Builds one shared Retrofit setup for the app's API calls and hands out UserApiService proxies
 * from it. The private constructor runs once through the holder class and fills the static
 * OkHttpClient and Retrofit fields. getApiService then builds services from that Retrofit. The two
 * static transformers don't touch that state. They move an Observable's work onto RxJava's io pool
 * and deliver results either there or on the Android main thread.
 */
package com.bralavio.user.Mode.network;

import com.bralavio.user.callback.UserApiService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;


public class RetrofitClient {
    /**
     * Stays null until the constructor runs initRetrofit; after that, getApiService builds every
     * service from it.
     */
    private static Retrofit retrofit;
    private static OkHttpClient httpClient;

    /**
     * OkHttpClient配置
     **/
    private OkHttpClient createHttpClient() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Connect, read and write each give up after 15 seconds, so a stalled call ends in an
        // error instead of leaving the subscriber waiting.
        httpClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the request as HeaderInterceptor passes it along.
        httpClientBuilder.addInterceptor(new HeaderInterceptor());
        httpClientBuilder.addInterceptor(loggingInterceptor);
        httpClient = httpClientBuilder.build();
        return httpClient;
    }

    /**
     * 生成RetrofitClient实例
     **/
    public static RetrofitClient getInstance() {
        // The holder class is only initialised on first access here, and the JVM runs its field
        // initialiser once. The instance is therefore created lazily, and only one is made even
        // under concurrent calls.
        return RetrofitClient.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static RetrofitClient instance = new RetrofitClient();
    }

    /**
     * 创建Retrofit实例
     **/
    private void initRetrofit() {
        // These null checks keep a repeated call from rebuilding the client or Retrofit.
        if (retrofit == null) {
            if (httpClient == null) {
                httpClient = createHttpClient();
            }
            // Relative paths in UserApiService resolve against this base URL, which must end in a
            // slash for Retrofit to accept it. The RxJava2 adapter lets service methods return
            // Observables.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.parents-app.example/sz/api/parents/parents/V2/")
                    .addConverterFactory(ConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
        }
    }

    private RetrofitClient() {
        initRetrofit();
    }

    /**
     * IO线程切换
     **/
    public static ObservableTransformer ioSchedulerTransformer() {
        ObservableTransformer<Observable, Observable> tranformer =
                new ObservableTransformer<Observable, Observable>() {

                    @Override
                    public ObservableSource<Observable> apply(Observable upstream) {
                        // subscribeOn starts the call on the io pool, unsubscribeOn runs disposal
                        // there too, and observeOn keeps downstream callbacks on io threads rather
                        // than the main thread.
                        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io());
                    }
                };
        return tranformer;
    }

    /**
     * IO和主线程切换
     **/
    public static ObservableTransformer ioToMainSchedulerTransformer() {
        ObservableTransformer<Observable, Observable> tranformer =
                new ObservableTransformer<Observable, Observable>() {

                    @Override
                    public ObservableSource<Observable> apply(Observable upstream) {
                        // Same as ioSchedulerTransformer except that results arrive on the Android
                        // main thread, so subscribers can update views directly.
                        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    }
                };
        return tranformer;
    }


    /**
     * 获取UserApiService
     **/
    public UserApiService getApiService() {
        // Retrofit creates a new proxy of the interface on each call, so callers may keep the
        // returned service instead of asking again.
        return retrofit.create(UserApiService.class);
    }


}
