/*
 * Holds global request settings for OkGo: result handler, cache time and mode, retry count,
 * headers and the shared OkHttpClient. Holder builds one instance on first access. That instance
 * gets a main-thread handler, three retries, no caching, a logging interceptor, three builder
 * values derived from 60000 milliseconds, and the HTTPS parameters from SslUtils. cancelByTag
 * cancels the client's calls whose request matches a tag.
 */
package app.network;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import time.TimeUtil;

import ssl.SslUtils;
import check.Preconditions;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkGoConfig {
    public Handler handler;                                //全局的Handler运行的线程,默认是主线程
    public long cacheTime;                                 //全局的缓存时间
    public int retryCount;                                 //全局的重连次数
    public CacheMode cacheMode;                            //全局的缓存模式
    public Application application;
    public HttpHeaders headers;
    public OkHttpClient okHttpClient;

    /**
     * 取消某个请求
     */
    public final void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        Preconditions.checkNotNull(this.okHttpClient, "please call OkGo.getInstance().setOkHttpClient() first in application!");
        for (Call call : this.okHttpClient.c.g()) {
            if ( tag.equals(call.request().e.get(Object.class))) {
                call.cancel();
            }
        }
        Preconditions.checkNotNull(this.okHttpClient, "please call OkGo.getInstance().setOkHttpClient() first in application!");
        for (Call call : this.okHttpClient.c.h()) {
            if ( tag.equals(call.request().e.get(Object.class))) {
                call.cancel();
            }
        }

    }

    public static final class Holder {
        /**
         * The JVM runs this static initialiser once, on first use of Holder, under its own
         * class-initialisation lock, so every caller shares one instance.
         */
        public static final OkGoConfig instance;

        static {
            OkGoConfig config = new OkGoConfig();
            config.handler = new Handler(Looper.getMainLooper());
            config.retryCount = 3;

            //缓存时间
            config.cacheTime = -1L;

            //缓存模式默认不适用缓存
            config.cacheMode = CacheMode.NO_CACHE;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // a starts as NONE and is then replaced by BODY; records go at INFO to the
            // java.util.logging logger named "OkGo".
            loggingInterceptor.a = HttpLoggingInterceptor.Level.NONE;
            loggingInterceptor.c = Logger.getLogger("OkGo");
            HttpLoggingInterceptor.Level printLevel = HttpLoggingInterceptor.Level.BODY;
            if (loggingInterceptor.a == null) {
                throw new NullPointerException("printLevel == null. Use Level.NONE instead.");
            }
            loggingInterceptor.a = printLevel;
            loggingInterceptor.b = Level.INFO;
            builder.e.add(loggingInterceptor);
            TimeUnit unit = TimeUnit.MILLISECONDS;
            builder.z = TimeUtil.toMillis(60000L, unit);
            builder.A = TimeUtil.toMillis(60000L, unit);
            builder.y = TimeUtil.toMillis(60000L, unit);

            //https的全局访问规则
            SslUtils.SslParams sslParams = SslUtils.getSslParams();
            builder.a(sslParams.sslSocketFactory, sslParams.trustManager);
            builder.o = SslUtils.hostnameVerifier;

            // The client is created only after all the settings above are applied to the builder.
            config.okHttpClient = new OkHttpClient(builder);
            // instance is assigned last, once configuration is complete.
            instance = config;
        }
    }

}
