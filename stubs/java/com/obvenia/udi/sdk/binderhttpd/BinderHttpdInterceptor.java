// Stand-in for the Obvenia UDI SDK's binder transport (com.obvenia.udi.sdk.binderhttpd), which no registry
// serves: a plain replacement so the app's code runs. Requests to a host that a server package serves go,
// instead of over binder, to that server on loopback at the port in the system property
// "stubs.obvenia.binderhttpd.port"; without that property they fail with an IOException. Requests to other
// hosts pass on unchanged.
package com.obvenia.udi.sdk.binderhttpd;

import com.obvenia.sdk.httpd.binder.BinderSocketDns;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BinderHttpdInterceptor implements Interceptor {
    private static final String PORT_PROPERTY = "stubs.obvenia.binderhttpd.port";

    private final BinderSocketDns dns;

    public BinderHttpdInterceptor(BinderSocketDns dns) {
        this.dns = dns;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        String serverPackage = dns == null ? null : dns.getHostPackage(host);
        if (serverPackage == null) {
            return chain.proceed(request);
        }
        Integer port = Integer.getInteger(PORT_PROPERTY);
        if (port == null) {
            throw new IOException("binder server " + serverPackage + " for " + host + " is not reachable (" + PORT_PROPERTY + " not set)");
        }
        HttpUrl url = request.url().newBuilder().host("127.0.0.1").port(port).build();
        return chain.proceed(request.newBuilder().url(url).header("Host", host).build());
    }
}
