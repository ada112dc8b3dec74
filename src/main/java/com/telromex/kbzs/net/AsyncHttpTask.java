/*
 * Runs one HTTP request off the main thread with Apache HttpClient and delivers the body as a
 * String to a callback on the main thread. execute takes the method code from HttpConstant at
 * index 0, the URL at index 1, and, for POST and PUT, the request entity at index 2. A session id
 * held in SessionUtil goes out as a JSESSIONID cookie and is refreshed from the response cookies
 * after a 200. Non-200 statuses and exceptions thrown inside the try become a JSON string with
 * returnCode -1, so callers parse one format.
 */
package com.telromex.kbzs.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.telromex.kbzs.util.SessionUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpTask extends AsyncTask<Object, Object, Object> {
    /**
     * Invoked from onPostExecute; when null, the result is dropped.
     */
    private HttpCallBack httpCallBack = null;
    /**
     * Both timeouts are in milliseconds (10 seconds): the first for opening the connection, the
     * second for waiting on data.
     */
    private int connectTimeOut = 10000;
    private int soTimeOut = 10000;
    /**
     * Decides how params[2] is cast for POST; PUT always casts to StringEntity.
     */
    private int entityType = HttpConstant.ENTITY_STRING;

    public AsyncHttpTask(HttpCallBack httpCallBack) {
        this.httpCallBack = httpCallBack;
    }

    public AsyncHttpTask() {
    }

    public HttpCallBack getHttpCallBack() {
        return httpCallBack;
    }

    public void setHttpCallBack(HttpCallBack httpCallBack) {
        this.httpCallBack = httpCallBack;
    }

	/**
	 * Must be called before execute(), because doInBackground reads the field on the worker
	 * thread.
	 */
	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

    /**
     * 异步任务回调接口
     */
    public interface HttpCallBack {
        /**
         * Receives either the response body or the error JSON.
         */
        void callback(Object result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object... params) {

        // Accepts an Integer or a numeric String through toString. This parsing runs before the
        // try, so a missing or non-numeric value throws out of doInBackground instead of producing
        // the error JSON.
        int httpType = Integer.parseInt(params[0].toString());
        String url = params[1].toString();

        String strResult = "";
        JSONObject json;

        try {
            StringEntity stringEntity = null;
            MultipartEntity multipartEntity = null;

            // Each task builds a new client with an empty cookie store, which is why the session
            // id is carried through SessionUtil between requests.
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeOut);

            HttpResponse httpResponse;

            //获取数据请求
            if (httpType == HttpConstant.HTTP_GET) {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Accept", "application/json");
                httpGet.setHeader("Content-Type", " application/json; charset=utf-8");
                // The Cookie header is added only once a session id has been stored.
                if (SessionUtil.getSessionId() != null) {
                    httpGet.setHeader("Cookie", "JSESSIONID=" + SessionUtil.getSessionId());
                }
                httpResponse = httpClient.execute(httpGet);
            }
            //发送表单数据请求
            else if (httpType == HttpConstant.HTTP_POST) {
	            // 根据实体类型取请求体，Multipart用于传递文件和表单
	            if (entityType == HttpConstant.ENTITY_STRING) {
		            // A mismatched entity class throws ClassCastException, which the catch below
		            // turns into error JSON.
		            stringEntity = (StringEntity)params[2];
	            } else {
		            multipartEntity = (MultipartEntity)params[2];
	            }
	
	            HttpPost httpRequest = new HttpPost(url);
	            httpRequest.setHeader("Accept", "application/json");

                if (SessionUtil.getSessionId() != null) {
                    httpRequest.setHeader("Cookie", "JSESSIONID=" + SessionUtil.getSessionId());
                }
                // If the entity is null, the POST is sent without a body.
                if (entityType == HttpConstant.ENTITY_STRING && stringEntity != null) {
                    httpRequest.setHeader("Content-Type", "application/json; charset=utf-8");
                    httpRequest.setEntity(stringEntity);
                }
                else if (entityType == HttpConstant.ENTITY_MULTIPART && multipartEntity != null) {
                    // Content-Type is left to the entity, because the multipart type has to carry
                    // the part boundary.
                    httpRequest.setEntity(multipartEntity);
                }

                httpResponse = httpClient.execute(httpRequest);
            }
            //数据更新请求
            else if (httpType == HttpConstant.HTTP_PUT) {
                // PUT ignores entityType and always expects a StringEntity.
                stringEntity = (StringEntity)params[2];

                HttpPut httpPut = new HttpPut(url);
                httpPut.setHeader("Accept", "application/json");
                httpPut.setHeader("Content-Type", " application/json; charset=utf-8");
                if (SessionUtil.getSessionId() != null) {
                    httpPut.setHeader("Cookie", "JSESSIONID=" + SessionUtil.getSessionId());
                }

                httpPut.setEntity(stringEntity);
                httpResponse = httpClient.execute(httpPut);
            }
            else if (httpType == HttpConstant.HTTP_DELETE) {
                // DELETE sends no body.
                HttpDelete httpDelete = new HttpDelete(url);

                httpDelete.setHeader("Accept", "application/json");
                httpDelete.setHeader("Content-Type", " application/json; charset=utf-8");
                if (SessionUtil.getSessionId() != null) {
                    httpDelete.setHeader("Cookie", "JSESSIONID=" + SessionUtil.getSessionId());
                }
                httpResponse = httpClient.execute(httpDelete);
            }
            //其它请求，按GET处理
            else {
                // Any unrecognised method code is sent as GET.
                HttpGet httpGet = new HttpGet(url);

                httpGet.setHeader("Accept", "application/json");
                httpGet.setHeader("Content-Type", " application/json; charset=utf-8");
                if (SessionUtil.getSessionId() != null) {
                    httpGet.setHeader("Cookie", "JSESSIONID=" + SessionUtil.getSessionId());
                }
                httpResponse = httpClient.execute(httpGet);

            }

            // Only 200 counts as success; other 2xx codes such as 201 or 204 also produce error
            // JSON.
            int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// The cast holds because DefaultHttpClient extends AbstractHttpClient. The store
				// holds cookies from this response, and the first JSESSIONID found replaces the
				// stored session.
				CookieStore mCookieStore = ((AbstractHttpClient)httpClient).getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        SessionUtil.setSessionId(cookies.get(i).getValue(), true);
                        break;
                    }
                }

                /*
			    * 通过 EntityUtils中的toString方法将响应的内容转换为指定的String
			    */
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            } else {
                // org.json drops a key whose value is put as null, so a 404 yields
                // {"returnCode":-1,"strDescription":"Not Found"}.
                json = new JSONObject();
                json.put("returnCode", -1);
                json.put("returnValue", null);
                json.put("strDescription", HttpConstant.getHttpErrString(statusCode));
                strResult = json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();

            json = new JSONObject();
            try {
                json.put("returnCode", -1);
                json.put("returnValue", null);
                // A null message falls back to the class's toString, for example "class
                // java.io.IOException".
                if (e.getMessage() == null) {
                    json.put("strDescription", e.getClass().toString());
                } else {
                    json.put("strDescription", e.getMessage());
                }
            } catch (JSONException e1) {
                // Only logged; strResult then holds whatever keys were put before the failure.
                e1.printStackTrace();
            }
            strResult = json.toString();
        }

        // The result is always a String: the body, or the error JSON.
        return strResult;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Object result) {
        // After cancellation Android skips onPostExecute, so the callback never runs.
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread, so the callback may touch views.
        super.onPostExecute(result);
        if (httpCallBack != null) {
            httpCallBack.callback(result);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }
}
