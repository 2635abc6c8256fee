package com.bralavio.user.Mode.network;

import android.os.Build;

import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.CommonUtils;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;

public class HeaderInterceptor implements u {
    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        String ver = CommonUtils.getVersionName(SSApplication.getInstance());
        // A fixed text replaces a missing version name, so the version and build values are never
        // null.
        if (ver == null) {
            ver = "ver is null";
        }
        a0.a_2 builder = chain.request()
                .g();
        builder.a("phoneimei", CommonUtils.getImei(SSApplication.getInstance()));
        builder.a("phonesys", Build.VERSION.RELEASE);
        builder.a("phonetype", Build.MODEL);
        builder.a("version", ver);
        builder.a("platform", "2");
        // build carries the same version name as version.
        builder.a("build", ver);
        return chain.c(builder.b());
    }
}
