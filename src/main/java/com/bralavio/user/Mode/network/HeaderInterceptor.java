/*
 * OkHttp interceptor that copies each outgoing request and adds device and app headers before
 * passing it on. These are the IMEI, OS release, device model, a fixed platform value, and the app
 * version name, which is sent as both "version" and "build".
 */
package com.bralavio.user.Mode.network;

import android.os.Build;

import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.AppUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String ver = AppUtil.getAppVersionName(SSApplication.getInstance());
        // OkHttp rejects null header values, so a placeholder text is sent instead.
        if (ver == null) {
            ver = "ver is null";
        }
        Request.Builder builder = chain.request()
                .newBuilder();
        builder.addHeader("phoneimei", CommonUtils.getImei(SSApplication.getInstance()));
        builder.addHeader("phonesys", Build.VERSION.RELEASE);
        builder.addHeader("phonetype", Build.MODEL);
        builder.addHeader("version", ver);
        builder.addHeader("platform", "2");
        builder.addHeader("build", ver);
        // addHeader appends, so a header already on the request keeps its value and gains a second
        // one.
        return chain.proceed(builder.build());
    }
}
