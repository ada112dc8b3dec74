/*
 * Holds the integer codes AsyncHttpTask uses to choose an HTTP method and a request-body type. It
 * also maps an HTTP status code to a short reason phrase used in error JSON.
 */
package com.telromex.kbzs.net;

public class HttpConstant {
	/**
	 * Passed as params[0] to AsyncHttpTask; any other value is sent as GET.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	public static final int HTTP_PUT = 2;
	public static final int HTTP_DELETE = 3;
	
	/**
	 * Select whether a POST body is cast to StringEntity or MultipartEntity.
	 */
	public static final int ENTITY_STRING = 1;
	public static final int ENTITY_MULTIPART = 2;
	
	/**
	 * Only the listed codes get a phrase. Any other code, such as 502, falls to the default, which
	 * appends the number to a fixed prefix, giving the prefix followed by "502".
	 */
	public static String getHttpErrString(int errCode){
		String errString;
		
		switch (errCode){
		// 3xx: Redirection
		case 301: errString = "Moved Permanently"; break;    // 永久性重定向 
		case 302: errString = "Move temporarily"; break;    // 暂时性重定向  
		case 304: errString = "Not Modified"; break;        //未修改  
		case 307: errString = "Temporary Redirect"; break;  // 暂时性重定向 	
		// 4xx: Client Error
		case 400: errString = "Bad Request"; break;			//语义有误，当前请求无法被服务器理解  
		case 401: errString = "Unauthorized"; break;        //当前请求需要用户验证  
        case 403: errString = "Forbidden"; break;           //服务器已经理解请求，但是拒绝执行它	
		case 404: errString = "Not Found"; break;           //请求失败，请求所希望得到的资源未被在服务器上发现
		case 410: errString = "Gone"; break;                //所请求的资源已从这个地址转移，不再可用。
		//5xx: Server Error
		case 500: errString = "Internal Server Error"; break;    // 服务器遇到了一个未曾预料的状况，导致了它无法完成对请求的处理  
		case 501: errString = "Not Implemented"; break;
		default:
			errString = "错误代码:" + Integer.toString(errCode);
		}
		
		return errString;
	}
}
