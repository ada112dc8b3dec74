/*
 * A stateless singleton for blocking Apache HttpClient calls. It hands out a new client, sets its
 * timeouts, and executes a request, returning either the raw body stream or the body parsed by
 * Gson into ReturnValueNet<Object>. Both execute methods return null for any status other than 200
 * and pass I/O errors to the caller, and they block the calling thread.
 */
package com.telromex.kbzs.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telromex.kbzs.bean.ReturnValueNet;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpClientUtil {

    /**
     * Created eagerly, and holds no fields, so every getInstance call returns this one object.
     */
    private static HttpClientUtil instance = new HttpClientUtil();

    private HttpClientUtil() {
    }

    public static HttpClientUtil getInstance() {
        return instance;
    }

    /**
     * Each call returns a separate client, so timeouts set through setTimeOut apply only to that
     * client.
     */
    public HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
    
    /**
     * Both values are milliseconds and take effect only for requests executed afterwards.
     */
    public void setTimeOut(HttpClient client, int connectionTimeOut, int soTimeOut){
    	client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeOut);
    	client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeOut);
    }

    public InputStream executeStream(HttpClient client, HttpUriRequest request) throws ClientProtocolException,
            IOException {

        InputStream result = null;

        // The returned stream is still tied to the open connection, so the caller reads it and
        // closes it.
        HttpResponse response = client.execute(request);

        // Any non-200 status returns null, with the response entity not read.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            result = response.getEntity().getContent();
        }
        return result;
    }

    public ReturnValueNet<Object> execute(HttpClient client, HttpUriRequest request) throws ClientProtocolException,
            IOException, JSONException {
        ReturnValueNet<Object> page = null;
        HttpResponse response = client.execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String json = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
            Gson gson = new Gson();
            page = new ReturnValueNet<Object>();
            // The anonymous TypeToken subclass keeps the generic type. Fields typed Object are
            // filled with Gson defaults: JSON objects as maps and numbers as doubles.
            page = gson.fromJson(json, new TypeToken<ReturnValueNet<Object>>() {
            }.getType());
        }
        return page;
    }
}
