package com.bralavio.user;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner for tests that reach Apache HttpClient's DefaultHttpClient (the WeChat sign-in screen).
 * android-all holds old copies of some org.apache.http classes that clash with httpclient 4.5;
 * here the sandbox leaves that package to the system class loader, where the pom puts httpclient
 * before android-all. DefaultHttpClient is named too because sandboxes are reused by a key that
 * ignores the package setting: the extra class gives these tests a sandbox of their own.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
                .build();
    }
}
