/*
 * Sends one blocking HTTP request with Apache HttpClient and returns a JSON string: the raw UTF-8
 * body of a 200 response, or a small error object built here. execute picks GET, POST, PUT or
 * DELETE from params[0], adds JSON Accept and Content-Type headers, and sends the stored
 * JSESSIONID from SessionUtil as a Cookie header. On success it writes any new JSESSIONID back to
 * SessionUtil so the next call reuses the session. entityType is instance state, and it must be
 * set through setEntityType before execute when a POST carries a MultipartEntity.
 */
package com.telromex.kbzs.net;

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

public class SynHttpTask {
	private int connectTimeOut = 10000;// 连接超时时间
	private int so_timeOut = 5000;// 获取数据超时时间
	/**
	 * Only the POST branch reads this; PUT always casts params[2] to StringEntity, whatever this
	 * holds.
	 */
	private int entityType=HttpConstant.ENTITY_STRING;//1、字符串 2、文件,默认字符串
    /*
	 * params[0] = http type, 
	 * params[1] = url, 
	 * params[2] = StringEntity
	 */
	public String execute(Object... params) {
		String sJSON;
		// These two lines sit outside the try, so a missing argument or a non-numeric type throws
		// to the caller instead of becoming error JSON; e.g. "2" parses to 2, while "x" raises
		// NumberFormatException.
		int type= Integer.parseInt(params[0].toString());
		String url = params[1].toString();

		try {
			StringEntity stringEntity = null;
			MultipartEntity mEntity =null;
			// A new client per call means its cookie store starts empty, so the loop after a 200
			// sees only cookies set by this response; the session goes out only through the
			// hand-built Cookie header.
			HttpClient httpClient = new DefaultHttpClient();// 定义Http客户端
			HttpResponse httpResponse = null;
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeOut);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, so_timeOut);
			if (type == HttpConstant.HTTP_GET) {
				HttpGet httpRequest = new HttpGet(url);
				httpRequest.setHeader("Accept", "application/json");
				httpRequest.setHeader("Content-Type",
						" application/json; charset=utf-8");

				if (SessionUtil.getSessionId() != null)
					httpRequest.setHeader("Cookie", "JSESSIONID="
							+ SessionUtil.getSessionId());
				httpResponse = httpClient.execute(httpRequest);

			} else if (type == HttpConstant.HTTP_POST) {
				// params[2] must be present and of the type matching entityType, or the cast fails
				// and the catch block turns the ClassCastException into error JSON; a null
				// params[2] passes the cast and the request is sent without a body.
				if(entityType==HttpConstant.ENTITY_STRING)
				{
					stringEntity = (StringEntity) params[2];
				}
				else
				{
					mEntity = (MultipartEntity) params[2];
				}
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.setHeader("Accept", "application/json");

				if (SessionUtil.getSessionId() != null)
					httpRequest.setHeader("Cookie", "JSESSIONID="
							+ SessionUtil.getSessionId());

				if(entityType==HttpConstant.ENTITY_STRING&&stringEntity!=null)
				{
					httpRequest.setHeader("Content-Type",
							"application/json; charset=utf-8");
					httpRequest.setEntity(stringEntity);
				}
				else if(entityType==HttpConstant.ENTITY_MULTIPART&&mEntity!=null)
				{
					httpRequest.setEntity(mEntity);
				}

				httpResponse = httpClient.execute(httpRequest);

			} else if (type == HttpConstant.HTTP_PUT) {
				// PUT needs a third argument; it is set as the body even when null.
				stringEntity = (StringEntity) params[2];
				HttpPut httpRequest = new HttpPut(url);
				httpRequest.setHeader("Accept", "application/json");
				httpRequest.setHeader("Content-Type",
						" application/json; charset=utf-8");

				if (SessionUtil.getSessionId() != null)
					httpRequest.setHeader("Cookie", "JSESSIONID="
							+ SessionUtil.getSessionId());

				httpRequest.setEntity(stringEntity);

				httpResponse = httpClient.execute(httpRequest);

			}
			else if (type == HttpConstant.HTTP_DELETE) {

				// DELETE sends headers only; any params[2] is ignored.
				HttpDelete httpRequest = new HttpDelete(url);
				httpRequest.setHeader("Accept", "application/json");
				httpRequest.setHeader("Content-Type",
						" application/json; charset=utf-8");

				if (SessionUtil.getSessionId() != null)
					httpRequest.setHeader("Cookie", "JSESSIONID="
							+ SessionUtil.getSessionId());

				httpResponse = httpClient.execute(httpRequest);

			}

			else {
				// Any type value that matches none of the constants falls back to a plain GET.
				HttpGet httpRequest = new HttpGet(url);
				httpRequest.setHeader("Accept", "application/json");
				httpRequest.setHeader("Content-Type",
						" application/json; charset=utf-8");
				if (SessionUtil.getSessionId() != null)
					httpRequest.setHeader("Cookie", "JSESSIONID="
							+ SessionUtil.getSessionId());
				httpResponse = httpClient.execute(httpRequest);
			}
			int responseCode = httpResponse.getStatusLine().getStatusCode();

			if (responseCode == HttpStatus.SC_OK) {
				// The cast holds because DefaultHttpClient extends AbstractHttpClient. Only the
				// first cookie named JSESSIONID is stored; when none is present, the existing
				// session id is left as it is.
				CookieStore mCookieStore = ((AbstractHttpClient)httpClient).getCookieStore();
				List<Cookie> list=mCookieStore.getCookies();

				for(int i=0;i<list.size();i++){
					if("JSESSIONID".equals(list.get(i).getName())){
						SessionUtil.setSessionId(list.get(i).getValue(),true);
						break;
					}
				}
				// The whole entity is read and decoded as UTF-8; a response without an entity
				// throws here and lands in the catch block.
				sJSON = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			} else {// 出现错误

				// Non-200 statuses get returnCode -1 and a description from
				// HttpConstant.getHttpErrString, so callers parse one shape for both HTTP and
				// transport failures.
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("returnCode", -1);
				jsonObj.put("returnValue", null);
				String errString = HttpConstant
						.getHttpErrString(responseCode);
				jsonObj.put("strDescription",
						errString);

				sJSON = jsonObj.toString();
			}
		} catch (Exception e) {

			e.printStackTrace();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("returnCode", -1);
				jsonObj.put("returnValue", null);
				// Some exceptions carry no message, so the class name is used as the description
				// instead.
				if (e.getMessage() == null)
					jsonObj.put("strDescription",
							e.getClass().toString());
				else
					jsonObj.put("strDescription",
							e.getMessage());
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
			sJSON = jsonObj.toString();

		}
		return sJSON;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}
}
