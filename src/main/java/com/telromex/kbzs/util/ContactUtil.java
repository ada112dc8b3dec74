/*
 * Builds the server's REST addresses from one changeable base address and wraps each server call
 * in a method that reports its outcome to an Android Handler. Most call methods put {HTTP method
 * constant, URL, entity} into an Object array and pass it to AsyncHttpTask with a callback. That
 * callback parses the reply through GsonTools into a ReturnValueNet and sends one of three
 * messages: a call-specific success code with the return value, EXECUTE_ERROR with the server's
 * description, or EXCEPTION_ERROR when parsing gave null. The single shared instance holds
 * hostUrl, which every URL builder reads at the moment it is called. uploadMedicalFolder and
 * userQTToken_syn instead use the blocking SynHttpTask; the first chains four dependent requests
 * on a thread of its own, in a fixed order.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.telromex.kbzs.bean.CampaignInfo;
import com.telromex.kbzs.bean.DoctorHotSearch;
import com.telromex.kbzs.bean.DoctorOutpatientTime;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.bean.NewsflashInfo;
import com.telromex.kbzs.bean.OrderToken;
import com.telromex.kbzs.bean.ReturnValueNet;
import com.telromex.kbzs.bean.SvDoctorServiceR;
import com.telromex.kbzs.bean.SvNurseAccompanyLevel;
import com.telromex.kbzs.bean.SvSystemService;
import com.telromex.kbzs.bean.SvUserDingdfOrder;
import com.telromex.kbzs.bean.SvUserSeekOrder;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;
import com.telromex.kbzs.constant.AppReturnCodeEnum;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.AsyncHttpTask;
import com.telromex.kbzs.net.HttpConstant;
import com.telromex.kbzs.net.SynHttpTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 通信工具(单例)
 * 
 * 请求参数数组: {请求方式, url, entity}
 */
public class ContactUtil {
	/**
	 * Created eagerly when the class is initialised, so getInstance never returns null and needs
	 * no locking; the private constructor keeps this the only instance, and all callers therefore
	 * share one hostUrl.
	 */
	private static ContactUtil instance = new ContactUtil();

	private boolean DEBUG = true;
	/**
	 * Base address shared by every URL builder below. Each builder copies it into a new
	 * StringBuilder when called, so a change through setHostUrl affects only URLs built
	 * afterwards; a request already handed to a task keeps the address it was built with.
	 */
	private String hostUrl = "http://www.service-host.example";

	private ContactUtil() {

	}

	public static ContactUtil getInstance() {
		return instance;
	}

	/**
	 * 获取服务器地址
	 * 
	 * @return
	 */
	public String getHostUrl() {
		return hostUrl;
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param hostUrl
	 */
	public void setHostUrl(String hostUrl) {
		// Replaces the base for every later call from any part of the app, since the instance is
		// shared. The value is used as given, and paths such as /user/logout are appended directly
		// after it with no separator handling.
		this.hostUrl = hostUrl;
	}

	/**
	 * 注册url
	 * 
	 * @return
	 */
	public String getUserRegisterUrl() {
		// No part depends on arguments. This builder is public, as are the upload, news, service,
		// outpatient, share, unread-count, accompany-level and hot-search builders; the rest are
		// private and reached only through the call methods of this class.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/register_1");
		return funcCall.toString();
	}

	/**
	 * 第三方注册url
	 * 
	 * @return
	 */
	public String getThirdUserRegisterUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/thirdregister");
		return funcCall.toString();
	}

	/**
	 * 登录url
	 * 
	 * @return
	 */
	private String getUserLoginUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/login_1");
		return funcCall.toString();
	}

	/**
	 * 第三方登录url
	 * 
	 * @return
	 */
	private String getThirdUserLoginUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/thirdlogin");
		return funcCall.toString();
	}

	/**
	 * 注销url
	 * 
	 * @return
	 */
	private String getUserLogoutUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/logout");
		return funcCall.toString();
	}

	/**
	 * 获取验证码url
	 * 
	 * @return
	 */
	private String getVerifyCodeUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/getverifycode_1");
		return funcCall.toString();
	}

	/**
	 * 找回密码url
	 * 
	 * @return
	 */
	private String getRetrievePasswordUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/retrievepassword_1");
		return funcCall.toString();
	}

	/**
	 * 修改密码url
	 * 
	 * @return
	 */
	private String getModifyPasswordUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user/modifypassword");
		return funcCall.toString();
	}

	/**
	 * 获取账户余额url
	 * 
	 * @return
	 */
	private String getAccountBalanceUrl(Integer userId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The id is added with toString, so a null userId throws NullPointerException here;
		// getAccountBalance builds this URL inside its try block and turns that into
		// EXCEPTION_ERROR. Example: id 15 gives the base followed by
		// /user/getaccountbalance?id=15.
		funcCall.append("/user/getaccountbalance?id=");
		funcCall.append(userId.toString());
		return funcCall.toString();
	}

	/**
	 * 获取用户信息基础url
	 * 
	 * @return
	 */
	private String getUserInfobaseUrl(Integer userId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Same query shape as the balance URL; getUserInfoBase calls it with a GET and no body.
		funcCall.append("/user/getuserinfobase?id=");
		funcCall.append(userId.toString());
		return funcCall.toString();
	}

	/**
	 * 注册名是否已存在url
	 * 
	 * @return
	 */
	private String getCheckUserExistUrl(String registerName) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The name goes into the query string exactly as passed; a null name is appended as the
		// text null, because StringBuilder.append accepts null for a String.
		funcCall.append("/user/isexist?registerName=");
		funcCall.append(registerName);
		return funcCall.toString();
	}

	/**
	 * 第三方注册名是否已存在url
	 * 
	 * @return
	 */
	private String getCheckThirdUserExistUrl(String platName, String openId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Two query parameters joined with &; example: platName p and openId o give the base
		// followed by /user/isthirdexist?platName=p&openId=o.
		funcCall.append("/user/isthirdexist?platName=");
		funcCall.append(platName);
		funcCall.append("&openId=");
		funcCall.append(openId);
		return funcCall.toString();
	}

	/**
	 * 获取所有医生url
	 * 
	 * @return
	 */
	private String getDoctorsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/doctors/list");
		return funcCall.toString();
	}

	/**
	 * 获取图文问诊服务的医生url
	 * 
	 * @return
	 */
	private String getInquiryDoctorsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/doctors/listinquirydoctor");
		return funcCall.toString();
	}

	/**
	 * 获取对应服务的医生url
	 * 
	 * @param serviceName
	 *            服务名
	 * @return
	 */
	private String getServiceDoctorsUrl(String serviceName) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Only getDingdfDoctors calls this, always with the same fixed service name, so for a
		// given base address the resulting URL never changes.
		funcCall.append("/doctors/listservicedoctor?servicename=");
		funcCall.append(serviceName);
		return funcCall.toString();
	}

	/**
	 * 添加问诊记录url
	 * 
	 * @return
	 */
	private String getAddVisitUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/visits/addvisit");
		return funcCall.toString();
	}

	/**
	 * 上传问诊图片url
	 * 
	 * @return
	 */
	public String getAddVisitUploadsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/uploads/addvisituploads");
		return funcCall.toString();
	}

	/**
	 * 上传图文问诊图片url
	 * 
	 * @return
	 */
	public String getAddInquiryUploadsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/uploads/addinquiryuploads");
		return funcCall.toString();
	}

	/**
	 * 上传头像图片url
	 * 
	 * @return
	 */
	public String getHeadImageUploadUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/uploads/uploadheadimage");
		return funcCall.toString();
	}

	/**
	 * 删除病历url
	 * 
	 * @param caseId
	 * @return
	 */
	private String getDeleteCaseUrl(Integer caseId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The case id forms the last path segment rather than a query parameter; example: caseId 9
		// gives the base followed by /cases/deletecase/9, which deleteCase sends with HTTP DELETE.
		funcCall.append("/cases/deletecase/");
		funcCall.append(caseId.toString());
		return funcCall.toString();

	}

	/**
	 * 新增病历url
	 * 
	 * @return
	 */
	private String getAddCaseUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/cases/addcase");
		return funcCall.toString();

	}

	/**
	 * 前台网关获取token路径
	 * 
	 * @return
	 */
	private String getQTTokenUrl(Integer id) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// append(Integer) goes through String.valueOf, so unlike the toString-based builders a
		// null id does not throw and produces id=null. Both the synchronous and the asynchronous
		// token calls use this builder.
		funcCall.append("/qiantai/auth/token?id=");
		funcCall.append(id);
		return funcCall.toString();
	}

	/**
	 * 预结算路径
	 * 
	 * @return
	 */
	private String getQTOrderTokenUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Target of qtOrderToken, which posts its JSON body here; there is no query part.
		funcCall.append("/qiantai/order/pre_create");
		return funcCall.toString();
	}

	/**
	 * 前台客户端收银台结果通知路径
	 * 
	 * @return
	 */
	private String getQTResultNotifyUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Target of qtResultNotify; like the pre-create URL it carries no parameters, and
		// everything goes in the POST body.
		funcCall.append("/qiantai/order/client_result_notify");
		return funcCall.toString();
	}

	/**
	 * 上传头像图片url
	 * 
	 * @return
	 */
	private String getUploadUserHeadImageUrl(Integer loginId, Integer realId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// User-scoped paths put the login id after /user: and pass the second id as a query
		// parameter; example: loginId 3 and realId 8 give the base followed by
		// /user:3/uploaduserheadimage?userRealId=8. Both ids use append(Integer), so a null
		// becomes the text null.
		funcCall.append("/user:");
		funcCall.append(loginId);
		funcCall.append("/uploaduserheadimage?userRealId=");
		funcCall.append(realId);
		return funcCall.toString();
	}

	/**
	 * 更新用户基础信息url
	 * 
	 * @return
	 */
	private String getUpdateUserInfoBaseUrl(Integer loginId, Integer realId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Same layout as the head-image URL with a different path segment; updateUserInfoBase
		// sends a PUT to it.
		funcCall.append("/user:");
		funcCall.append(loginId);
		funcCall.append("/updateuserinfobase?userRealId=");
		funcCall.append(realId);
		return funcCall.toString();
	}

	/**
	 * 修改家庭成员url
	 * 
	 * @return
	 */
	private String getUserModifyMemberUrl(Integer uerId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Uses the same /user:<id>/ prefix as the focus, seek, dingdf and feedback builders, but
		// the id goes through toString here, so a null id throws.
		funcCall.append("/user:");
		funcCall.append(uerId.toString());
		funcCall.append("/family/editmember");
		return funcCall.toString();
	}

	/**
	 * 关注医生列表url
	 * 
	 * @param uerId
	 * @return
	 */
	private String getUserFocusDoctorsUrl(Integer uerId) {
		// Example: user 7 gives the base followed by /user:7/focusdoctors/list;
		// getUserFocusDoctors issues a GET to it.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(uerId.toString());
		funcCall.append("/focusdoctors/list");
		return funcCall.toString();
	}

	/**
	 * 关注医生url
	 * 
	 * @param userId
	 * @param doctorId
	 * @return
	 */
	private String getUserFocusDoctorUrl(Integer userId, Integer doctorId) {
		// Example: userId 7 and doctorId 42 give the base followed by
		// /user:7/focusdoctors/focus/42; focusDoctor posts to it with no body, so both ids travel
		// only in the path.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/focusdoctors/focus/");
		funcCall.append(doctorId.toString());
		return funcCall.toString();
	}

	/**
	 * 添加求诊订单url
	 * 
	 * @param userId
	 * @return
	 */
	private String getAddSeekOrderUrl(Integer userId) {
		// Used by step 4 of uploadMedicalFolder, which takes the user id from the order being
		// created rather than from a separate argument.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/seeks/addorder");
		return funcCall.toString();
	}

	/**
	 * 获取用户所有求诊订单url
	 * 
	 * @param userId
	 * @return
	 */
	private String getSeekOrdersUrl(Integer userId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/seeks/list");
		return funcCall.toString();
	}

	/**
	 * 获取用户求诊订单详情url
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	private String getSeekOrderUrl(Integer userId, Integer id) {
		// The order id is a query parameter while the user id sits in the path; example: 7 and 101
		// give the base followed by /user:7/seeks/getorder?id=101.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/seeks/getorder?id=");
		funcCall.append(id.toString());
		return funcCall.toString();
	}

	/**
	 * 设置阅读就医直通车标记url
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	private String setSetKbzxOrderFlagUrl(Integer userId, Integer id) {
		// Same shape as getSeekOrderUrl but ending in setorderflag; setSetKbzxOrderFlag posts here
		// with a null entity.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/seeks/setorderflag?id=");
		funcCall.append(id.toString());
		return funcCall.toString();
	}

	/**
	 * 添加定当夫订单url
	 * 
	 * @param userId
	 * @return
	 */
	private String getAddDingdfOrderUrl(Integer userId) {
		// addDingdfOrder reads the user id for this path from the order object itself before
		// serialising that object into the body.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/dingdf/addorder");
		return funcCall.toString();
	}

	/**
	 * 获取定当夫订单列表url
	 * 
	 * @param userId
	 * @return
	 */
	private String getDingdfOrdersUrl(Integer userId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/dingdf/list");
		return funcCall.toString();
	}

	/**
	 * 获取定当夫订单详情url
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	private String getDingdfOrderUrl(Integer userId, Integer id) {
		// Mirrors getSeekOrderUrl under the dingdf path; example: 7 and 55 give the base followed
		// by /user:7/dingdf/getorder?id=55.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/dingdf/getorder?id=");
		funcCall.append(id.toString());
		return funcCall.toString();
	}

	/**
	 * 设置阅读定当夫标记url
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	private String setSetDingdfOrderFlagUrl(Integer userId, Integer id) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/dingdf/setorderflag?id=");
		funcCall.append(id.toString());
		return funcCall.toString();
	}

	/**
	 * 得到定当夫医生新闻资讯url
	 * 
	 * @param userId
	 * @return
	 */
	private String getUserDingdfNewsUrl(Integer userId, Integer pageNo,
			Integer pageSize, String findStyle) {
		// Paged query; example: userId 5, pageNo 2, pageSize 10 and findStyle s give the base
		// followed by /user:5/listdingdfdoctornews?pageNo=2&pageSize=10&findStyle=s. pageNo and
		// pageSize use toString and throw on null, while a null findStyle is appended as the text
		// null.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/listdingdfdoctornews");
		funcCall.append("?pageNo=");
		funcCall.append(pageNo.toString());
		funcCall.append("&pageSize=");
		funcCall.append(pageSize.toString());
		funcCall.append("&findStyle=");
		funcCall.append(findStyle);
		return funcCall.toString();
	}

	/**
	 * 得到定当夫医生活动信息url
	 * 
	 * @param userId
	 * @return
	 */
	private String getUserDingdfCampaignsUrl(Integer userId, Integer pageNo,
			Integer pageSize, String findStyle) {
		// Identical query layout to the news builder; only the path segment
		// listdingdfdoctorcampaigns differs, so a change to paging parameters has to be made in
		// both.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/listdingdfdoctorcampaigns");
		funcCall.append("?pageNo=");
		funcCall.append(pageNo.toString());
		funcCall.append("&pageSize=");
		funcCall.append(pageSize.toString());
		funcCall.append("&findStyle=");
		funcCall.append(findStyle);
		return funcCall.toString();
	}

	/**
	 * 添加用户反馈信息url
	 * 
	 * @param userId
	 * @return
	 */
	private String getAddFeedbackUrl(Integer userId) {
		// addFeedback posts here; the user appears only in this path, not in the JSON body.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/user:");
		funcCall.append(userId.toString());
		funcCall.append("/feedback/addfeedback");
		return funcCall.toString();
	}

	/**
	 * 获取病历问诊列表url
	 * 
	 * @param caseId
	 * @return
	 */
	private String getCaseVisitsUrl(Integer caseId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The case id sits inside the path after /cases/case:; example: 9 gives the base followed
		// by /cases/case:9/visitlist.
		funcCall.append("/cases/case:");
		funcCall.append(caseId.toString());
		funcCall.append("/visitlist");
		return funcCall.toString();
	}

	/**
	 * 获取网站新闻页面url
	 * 
	 * @param newId
	 *            新闻Id
	 * @return
	 */
	public String getWebNewUrl(Integer newId) {
		// No request method in this class calls it; the news id forms the last path segment, so 4
		// gives the base followed by /home/news/4.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/home/news/");
		funcCall.append(newId.toString());
		return funcCall.toString();
	}

	/**
	 * 通过服务名获取系统服务url
	 * 
	 * @param serviceName
	 * @return
	 */
	public String getAnonymousSvSystemServiceUrl(String serviceName) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The service name is the only parameter; getAnonymousSvSystemServiceByServiceName passes
		// its caller's name straight through.
		funcCall.append("/systemservices/getanonymousservice?servicename=");
		funcCall.append(serviceName);
		return funcCall.toString();
	}

	/**
	 * 通过ID获取医师服务信息扩展表
	 * 
	 * @param doctorServiceId
	 * @return
	 */
	public String getDoctorServiceRByIdUrl(Integer doctorServiceId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// The id travels as a query parameter and goes through toString, so a null doctorServiceId
		// throws while the URL is built; getDoctorServiceRById catches that and reports it as
		// EXCEPTION_ERROR.
		funcCall.append("/systemservices/getdoctorservice?id=");
		funcCall.append(doctorServiceId.toString());
		return funcCall.toString();
	}

	/**
	 * 获取医生服务url
	 * 
	 * @param doctorId
	 * @param serviceName
	 * @return
	 */
	public String getSvSystemServiceUrl(Integer doctorId, String serviceName) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Doctor-scoped paths use /doctor:<id>/. The three doctor service lookups below call this,
		// each with its own fixed service name; example: doctorId 12 gives the base followed by
		// /doctor:12/getservice?servicename= and then that name.
		funcCall.append("/doctor:");
		funcCall.append(doctorId.toString());
		funcCall.append("/getservice?servicename=");
		funcCall.append(serviceName);
		return funcCall.toString();
	}

	/**
	 * 获取医生门诊时间安排url
	 * 
	 * @param doctorId
	 * @return
	 */
	public String getDoctorOutpatientTimesUrl(Integer doctorId) {
		// Same /doctor:<id>/ prefix; getDoctorOutpatientTimes issues a GET to it.
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/doctor:");
		funcCall.append(doctorId.toString());
		funcCall.append("/outpatientlist");
		return funcCall.toString();
	}

	/**
	 * 获取医师对象信息扩展表
	 * 
	 * @param doctorId
	 * @return
	 */
	public String getMobileDoctorInfoUrl(Integer doctorId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/doctor:");
		funcCall.append(doctorId.toString());
		funcCall.append("/mobiledoctorInfo");
		return funcCall.toString();
	}

	/**
	 * 获取病历分享url
	 * 
	 * @return
	 */
	public String getCaseShareUrl(Integer caseId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Asks the server for a share address; the call method with the same name passes the
		// String it receives to the handler.
		funcCall.append("/cases/getcaseshareurl?id=");
		funcCall.append(caseId.toString());
		return funcCall.toString();
	}

	/**
	 * 得到用户就医直通车未阅读订单数量url
	 * 
	 * @param userId
	 * @return
	 */
	public String getKbzsUnreadOrderNumberUrl(Integer userId) {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		// Unlike the user-scoped builders, the user id goes into the query string here rather than
		// the path.
		funcCall.append("/kbzs/unreadordernumber?userId=");
		funcCall.append(userId.toString());
		return funcCall.toString();
	}

	/**
	 * 得到陪诊等级列表url
	 * 
	 * @return
	 */
	public String getAccompanyLevelsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/accompanylevels/list");
		return funcCall.toString();
	}

	/**
	 * 得到医生热搜词url
	 * 
	 * @return
	 */
	public String getDoctorHotSearchsUrl() {
		StringBuilder funcCall = new StringBuilder(hostUrl);
		funcCall.append("/dictionary/doctorhotsearchlist");
		return funcCall.toString();
	}

	/**
	 * 获取验证码
	 * 
	 * @param telephone
	 * @param verifyCodeType
	 * @param handler
	 */
	public void getVerifyCode(final String telephone,
			final Integer verifyCodeType, final Handler handler) {
		// The body is built with org.json. JSONObject.put with a null value removes the key, so a
		// null telephone or verifyCodeType is left out of the body rather than sent as null. Any
		// exception while the body is built or the task is started, such as an encoding failure in
		// StringEntity, is caught and reported as EXCEPTION_ERROR instead of a request being sent.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("registerName", telephone);
			jsonObj.put("verifyCodeType", verifyCodeType);
			StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getVerifyCodeUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// The callback turns the raw reply into ReturnValueNet<Integer>. A
							// null result is reported as EXCEPTION_ERROR, while a parsed reply
							// with a non-OK code becomes EXECUTE_ERROR carrying the server's
							// description, so the handler can tell an unusable reply from a
							// refusal by the server.
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								// Message.obtain takes a Message from the platform pool; it is
								// filled in one of the two branches and always sent, so no
								// obtained message is left unused.
								Message msg = Message.obtain();
								// On success, what is GET_VERIFY_CODE_SUCCESS and obj is the
								// Integer return value; on failure, obj is the description String.
								// Every call method in this class follows this split, so handlers
								// must check what before casting obj.
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_VERIFY_CODE_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param registerName
	 * @param password
	 * @param handler
	 */
	public void userLogin(String registerName, String password,
			final Handler handler) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("registerName", registerName);
			// The password is not sent as typed but passed through MD5Util.string2MD5 first;
			// register, third-party register, retrieve and modify apply the same transform, so all
			// of them must stay in step for a stored password to match at login.
			jsonObj.put("password", MD5Util.string2MD5(password));
			StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, getUserLoginUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// getUserInfoMapResult yields the return value as a Map of String to
							// Object rather than a bean. The same parser serves thirdUserLogin,
							// retrievePassword, userRegister and thirdUserRegister, so all five
							// pass a map to the handler on success.
							ReturnValueNet<Map<String, Object>> returnValueNet = GsonTools
									.getUserInfoMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									// Both login paths send LOGIN_SUCCESS, so a handler cannot
									// tell from what alone whether the map came from a password
									// login or a third-party login.
									msg.what = Constant.LOGIN_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 第三方登录用户
	 * 
	 * @param thirdPlatName
	 * @param thirdOpenId
	 * @param handler
	 */
	public void thirdUserLogin(String thirdPlatName, String thirdOpenId,
			final Handler handler) {
		try {
			JSONObject jsonObj = new JSONObject();
			// Only the platform name and open id are posted; no password or verification code is
			// involved, unlike userLogin.
			jsonObj.put("thirdPlatName", thirdPlatName);
			jsonObj.put("thirdOpenId", thirdOpenId);
			StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getThirdUserLoginUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Map<String, Object>> returnValueNet = GsonTools
									.getUserInfoMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.LOGIN_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 判断注册名是否存在
	 * 
	 * @param registerName
	 * @param handler
	 */
	public void checkUserExist(String registerName, final Handler handler) {
		// A GET keeps the three-slot {method, url, entity} layout with null in the entity
		// position, as every bodiless request in this class does.
		StringEntity entity = null;
		try {
			Object[] objects = new Object[] {
					HttpConstant.HTTP_GET,
					getCheckUserExistUrl(registerName),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// Success carries a Boolean in obj. CHECK_USER_EXIST_SUCCESS only
							// means the check ran; whether the name is taken is that Boolean.
							ReturnValueNet<Boolean> returnValueNet = GsonTools
									.getSimpleBean(result, Boolean.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.CHECK_USER_EXIST_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 判断第三方用户是否存在
	 * 
	 * @param platName
	 * @param openId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void checkThirdUser(String platName, String openId,
			final Handler handler) {
		try {
			// The URL is built inside the try, so an exception while building it also ends in
			// EXCEPTION_ERROR; on success the handler gets CHECK_THIRD_ACCOUNT_SUCCESS with a
			// Boolean in obj.
			String url = getCheckThirdUserExistUrl(platName, openId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Boolean> returnValueNet = GsonTools
									.getSimpleBean(result, Boolean.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.CHECK_THIRD_ACCOUNT_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 忘记密码接口
	 * 
	 * @param registerName
	 * @param newPassword
	 * @param verifyCode
	 * @param handler
	 */
	public void retrievePassword(String registerName, String newPassword,
			String verifyCode, final Handler handler) {
		try {
			JSONObject jsonObj = new JSONObject();
			// The register name, the transformed new password and the verification code travel in
			// one POST body. A successful reply is parsed into the same user-info map as login and
			// sent with RETRIEVE_PSD_SUCCESS.
			jsonObj.put("registerName", registerName);
			jsonObj.put("newPassword", MD5Util.string2MD5(newPassword));
			jsonObj.put("verifyCode", verifyCode);
			StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getRetrievePasswordUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Map<String, Object>> returnValueNet = GsonTools
									.getUserInfoMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.RETRIEVE_PSD_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 修改密码接口
	 * 
	 * @param registerName
	 * @param oldPassword
	 * @param newPassword
	 * @param handler
	 */
	public void modifyPassword(String registerName, String oldPassword,
			String newPassword, final Handler handler) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("registerName", registerName);
			// Old and new passwords both go through the same MD5Util transform, so the server
			// compares transformed values. The reply is parsed as a plain Integer, not the
			// user-info map.
			jsonObj.put("oldPassword", MD5Util.string2MD5(oldPassword));
			jsonObj.put("newPassword", MD5Util.string2MD5(newPassword));
			StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getModifyPasswordUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.MODIFY_PSD_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 用户注册
	 * 
	 * @param registerName
	 * @param password
	 * @param verifyCode
	 * @param handler
	 */
	public void userRegister(String registerName, String password,
			String verifyCode, final Handler handler) {
		try {
			// Built as a HashMap and serialised with Gson instead of org.json. By default Gson
			// leaves out map entries whose value is null, so a null verifyCode is simply absent
			// from the body.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("registerName", registerName);
			map.put("password", MD5Util.string2MD5(password));
			map.put("verifyCode", verifyCode);

			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");

			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getUserRegisterUrl(),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Map<String, Object>> returnValueNet = GsonTools
									.getUserInfoMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// Registration reports RIGIST_SUCCESS with the same user-info
									// map shape that login delivers; any failure message carries
									// the server description.
									msg.what = Constant.RIGIST_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 第三方登录用户注册
	 * 
	 * @param thirdPlatName
	 * @param thirdOpenId
	 * @param handler
	 */
	public void thirdUserRegister(String telephone, String password,
			String verifyCode, String thirdPlatName, String thirdOpenId,
			String thirdNikeName, String thirdImageUrl, String thirdSex,
			final Handler handler) {
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			// The phone number goes under the key telephone here, whereas userRegister uses
			// registerName. The third-party fields are passed as given, and Gson leaves out any
			// that are null.
			map.put("telephone", telephone);
			map.put("password", MD5Util.string2MD5(password));
			map.put("verifyCode", verifyCode);
			map.put("thirdPlatName", thirdPlatName);
			map.put("thirdOpenId", thirdOpenId);
			map.put("thirdNikeName", thirdNikeName);
			map.put("thirdImageUrl", thirdImageUrl);
			map.put("thirdSex", thirdSex);
			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");

			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getThirdUserRegisterUrl(), entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Map<String, Object>> returnValueNet = GsonTools
									.getUserInfoMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// Shares RIGIST_SUCCESS with userRegister, so a handler
									// receives the same code and map shape for both kinds of
									// registration.
									msg.what = Constant.RIGIST_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 用户注销
	 * 
	 * @param handler
	 */
	public void userLogout(final Handler handler) {
		StringEntity entity = null;
		try {
			// Logout is an HTTP DELETE with no body and no id in the path or query.
			Object[] objects = new Object[] { HttpConstant.HTTP_DELETE,
					getUserLogoutUrl(), entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.LOGOUT_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取账户余额
	 * 
	 * @param userId
	 * @param handler
	 */
	public void getAccountBalance(Integer userId, final Handler handler) {
		StringEntity entity = null;
		try {
			Object[] objects = new Object[] {
					HttpConstant.HTTP_GET,
					getAccountBalanceUrl(userId),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// The balance arrives as a Float; on success obj is that Float under
							// GET_ACCOUNT_BALANCE.
							ReturnValueNet<Float> returnValueNet = GsonTools
									.getSimpleBean(result, Float.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.GET_ACCOUNT_BALANCE;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取用户信息基础
	 * 
	 * @param userId
	 * @param handler
	 */
	public void getUserInfoBase(Integer userId, final Handler handler) {
		StringEntity entity = null;
		try {
			Object[] objects = new Object[] {
					HttpConstant.HTTP_GET,
					getUserInfobaseUrl(userId),
					entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@SuppressWarnings("unchecked")
						@Override
						public void callback(Object result) {
							// getBean maps the reply into a UserInfoBase. The third argument is
							// null here, whereas the dingdf news and campaign list calls pass a
							// yyyy-MM-dd pattern in that position.
							ReturnValueNet<UserInfoBase> returnValueNet = GsonTools
									.getBean(result, UserInfoBase.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.GET_USER_INFO_BASE_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取病历问诊列表
	 * 
	 * @param caseId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getCaseVisits(Integer caseId, final Handler handler) {
		try {
			String url = getCaseVisitsUrl(caseId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// getBeanList yields a List of UserVisitRecord. LOAD_VISITS_SUCCESS is
							// sent on any OK reply, whatever the list length, including an empty
							// list.
							ReturnValueNet<List<UserVisitRecord>> returnValueNet = GsonTools
									.getBeanList(result,
											UserVisitRecord.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.LOAD_VISITS_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取关注医生列表
	 * 
	 * @param userId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getUserFocusDoctors(Integer userId, final Handler handler) {
		try {
			String url = getUserFocusDoctorsUrl(userId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<MobileDoctorInfo>> returnValueNet = GsonTools
									.getBeanList(result,
											MobileDoctorInfo.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// Sends LOAD_FIRST_SUCCESS, the same code the paged doctor
									// lists send for page 1, so a handler shared with those lists
									// treats this result as a full refresh.
									msg.what = Constant.LOAD_FIRST_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取医生列表
	 * 
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getDoctors(final Integer pageNo, final Integer pageSize,
			String findStyle, final Handler handler) {
		try {
			String url = getDoctorsUrl();

			// Paging goes in the POST body rather than the query string, unlike the dingdf news
			// and campaign calls. pageNo is final because the callback reads it later to choose
			// the message code.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pageNo", pageNo);
			map.put("pageSize", pageSize);
			map.put("findStyle", findStyle);
			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] { HttpConstant.HTTP_POST,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<MobileDoctorInfo>> returnValueNet = GsonTools
									.getBeanList(result,
											MobileDoctorInfo.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								// Within the OK branch the code comes from pageNo, which is
								// unboxed for the comparison: pageNo 1 gives LOAD_FIRST_SUCCESS,
								// and 2 or more gives LOAD_NEXT_SUCCESS. The callback runs after
								// this method's try has finished, so an exception from that
								// comparison is not caught there.
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// 第一页为刷新, 其余为加载更多
									if (pageNo == 1)
										msg.what = Constant.LOAD_FIRST_SUCCESS;
									else
										msg.what = Constant.LOAD_NEXT_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取图文问诊医生列表
	 * 
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getInquiryDoctors(final Integer pageNo,
			final Integer pageSize, String findStyle, final Handler handler) {
		try {
			// Same body, paging and message codes as getDoctors; only the endpoint differs, so
			// both methods must change together if the paging rules change.
			String url = getInquiryDoctorsUrl();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pageNo", pageNo);
			map.put("pageSize", pageSize);
			map.put("findStyle", findStyle);
			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] { HttpConstant.HTTP_POST,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<MobileDoctorInfo>> returnValueNet = GsonTools
									.getBeanList(result,
											MobileDoctorInfo.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									if (pageNo == 1)
										msg.what = Constant.LOAD_FIRST_SUCCESS;
									else
										msg.what = Constant.LOAD_NEXT_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取定当夫医生列表
	 * 
	 * @param handler
	 */
	public void getDingdfDoctors(final Integer pageNo,
			final Integer pageSize, String findStyle, final Handler handler) {
		try {
			// The service name is fixed, so this lists only doctors offering that one service; the
			// body and the page-based choice of message code match getDoctors.
			String url = getServiceDoctorsUrl("预约加号服务");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pageNo", pageNo);
			map.put("pageSize", pageSize);
			map.put("findStyle", findStyle);
			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] { HttpConstant.HTTP_POST,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<MobileDoctorInfo>> returnValueNet = GsonTools
									.getBeanList(result,
											MobileDoctorInfo.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									if (pageNo == 1)
										msg.what = Constant.LOAD_FIRST_SUCCESS;
									else
										msg.what = Constant.LOAD_NEXT_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取定当夫订单列表
	 * 
	 * @param userId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getDingdfOrders(Integer userId, final Handler handler) {
		try {
			// A GET with no body; on success obj is a List of SvUserDingdfOrder under
			// LOAD_DINGDFORDERS_SUCCESS, including when the list is empty.
			String url = getDingdfOrdersUrl(userId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<SvUserDingdfOrder>> returnValueNet = GsonTools
									.getBeanList(result,
											SvUserDingdfOrder.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.LOAD_DINGDFORDERS_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取所有求诊订单列表
	 * 
	 * @param userId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getSeekOrders(Integer userId, final Handler handler) {
		try {
			// Returns every seek order of the user in one list; there are no paging parameters,
			// and the success code is LOAD_SEEKORDERS_SUCCESS.
			String url = getSeekOrdersUrl(userId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<SvUserSeekOrder>> returnValueNet = GsonTools
									.getBeanList(result, SvUserSeekOrder.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.LOAD_SEEKORDERS_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取订单详情
	 * 
	 * @param userId
	 * @param id
	 * @param handler
	 */
	public void getSeekOrderById(Integer userId, Integer id,
			final Handler handler) {
		try {
			// On success obj is a single SvUserSeekOrder bean, not a list, under
			// LOAD_SEEK_ORDER_SUCCESS.
			String url = getSeekOrderUrl(userId, id);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvUserSeekOrder> returnValueNet = GsonTools
									.getBean(result, SvUserSeekOrder.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.LOAD_SEEK_ORDER_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取订单详情
	 * 
	 * @param userId
	 * @param id
	 * @param handler
	 */
	public void getDingdfOrderById(Integer userId, Integer id,
			final Handler handler) {
		try {
			// Counterpart of getSeekOrderById for dingdf orders; on success obj is one
			// SvUserDingdfOrder under LOAD_DINGDF_ORDER_SUCCESS.
			String url = getDingdfOrderUrl(userId, id);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvUserDingdfOrder> returnValueNet = GsonTools
									.getBean(result, SvUserDingdfOrder.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.LOAD_DINGDF_ORDER_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 上传头像图片 Post
	 * 
	 * @param userId
	 * @param userRealId
	 * @param localPhotoUrl
	 * @param handler
	 */
	public void uploadUserHeadImage(Integer userId, Integer userRealId,
			String localPhotoUrl, final Handler handler) {
		try {
			String url = getUploadUserHeadImageUrl(userId, userRealId);
			MultipartEntity multEntity = new MultipartEntity();

			// Clearing the directory before the copy is made means the upload starts with no
			// leftover files from earlier calls. The callback clears it again after the reply, so
			// the temporary copy lasts only for one request.
			FileUtil.delete(FileUtil.uploadDir); // 删除临时压缩文件目录(文件夹)

			// 单张图片地址
			File file = new File(localPhotoUrl);
			if (file != null && file.exists()) {

				// createNewFile is given the original path and returns the name of the file that
				// is actually uploaded; the original itself is never sent. If that returned file
				// is missing, the upload is abandoned with EXECUTE_ERROR naming it.
				String tempFileName = FileUtil.createNewFile(localPhotoUrl);
				File tempfile = new File(tempFileName);

				if (tempfile != null && tempfile.exists()) {
					// The part name is the fixed string file; uploadMedicalFolder instead numbers
					// its parts file1, file2 and so on.
					multEntity.addPart("file", new FileBody(tempfile));

					Object[] objects = new Object[] { HttpConstant.HTTP_POST,
							url, multEntity };
					AsyncHttpTask httpTask = new AsyncHttpTask(
							new AsyncHttpTask.HttpCallBack() {
								@Override
								public void callback(Object result) {
									// Deletion comes first in the callback, before parsing, so the
									// temporary copy is removed even when the reply is an error or
									// cannot be parsed.
									FileUtil.delete(FileUtil.uploadDir); // 删除临时压缩文件(文件夹)

									ReturnValueNet<String> returnValueNet = GsonTools
											.getSimpleBean(result, String.class);
									if (returnValueNet != null) {
										Message msg = Message.obtain();
										if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
												.getCode()) {
											msg.what = Constant.UPLOAD_USER_HEAD_IMAGE;
											msg.obj = returnValueNet
													.getReturnValue();
											handler.sendMessage(msg);
										} else {
											msg.what = Constant.EXECUTE_ERROR;
											msg.obj = returnValueNet
													.getStrDescription();
											handler.sendMessage(msg);
										}
									} else
										handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
								}
							});
					// 多部分实体
					httpTask.setEntityType(HttpConstant.ENTITY_MULTIPART);
					httpTask.execute(objects);
				} else {
					// This branch and the next report without using the network: obj is a text
					// built from the file path, sent under EXECUTE_ERROR, so the handler sees the
					// same code it gets for a server refusal.
					Message msg = Message.obtain();
					msg.what = Constant.EXECUTE_ERROR;
					msg.obj = "压缩文件文件" + tempFileName + "不可用";
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = Constant.EXECUTE_ERROR;
				msg.obj = "文件" + localPhotoUrl + "不可用";
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			// Unlike most methods here, the exception is not printed, only reported to the
			// handler.
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 更新用户个人基础信息 Put
	 * 
	 * @param userId
	 * @param userRealId
	 * @param updateFields
	 * @param handler
	 */
	public void updateUserInfoBase(Integer userId, Integer userRealId,
			Map<String, Object> updateFields, final Handler handler) {
		try {
			String url = getUpdateUserInfoBaseUrl(userId, userRealId);
			Gson gson = new Gson();
			// updateFields is serialised as given, so the caller chooses which fields the PUT
			// changes. Gson leaves out entries with null values, so mapping a field to null does
			// not send it.
			String json = gson.toJson(updateFields);
			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_PUT, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							// The only call method that accepts a null handler: the request is
							// still sent, and both the result and any exception are dropped
							// instead of raising a NullPointerException.
							if (handler != null) {
								if (returnValueNet != null) {
									Message msg = Message.obtain();
									if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
											.getCode()) {
										msg.what = Constant.UPDATE_USER_INFO_BASE_SUCCESS;
										msg.obj = returnValueNet
												.getReturnValue();
										handler.sendMessage(msg);
									} else {
										msg.what = Constant.EXECUTE_ERROR;
										msg.obj = returnValueNet
												.getStrDescription();
										handler.sendMessage(msg);
									}
								} else
									handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
							}
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			if (handler != null) {
				handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
			}
		}
	}

	/**
	 * 删除家庭成员 本地
	 * 
	 * @param context
	 * @param localId
	 * @param handler
	 */
	public void deleteMemberLocal(Context context, final Integer localId,
			final Handler handler) {
		try {
			// Runs synchronously on the calling thread against the local database, with no network
			// request. The message is sent only after CloseDb, and what depends on
			// deleteUserInfoBase returning more than zero; on success obj is the local id, so the
			// receiver knows which entry went.
			DataBaseService dataBaseHelper = DataBaseService.getInstance();
			dataBaseHelper.OpenDb();
			Message msg = Message.obtain();
			if (dataBaseHelper.deleteUserInfoBase(localId) > 0) {
				msg.what = Constant.DELETE_MEMBER_SUCCESS;
				msg.obj = localId;
			} else {
				msg.what = Constant.EXECUTE_ERROR;
				msg.obj = "删除本地家庭成员失败";
			}
			dataBaseHelper.CloseDb();
			handler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 删除病历
	 * 
	 * @param caseId
	 * @param handler
	 */
	public void deleteCase(final Integer caseId, final Handler handler) {
		try {
			String url = getDeleteCaseUrl(caseId);

			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_DELETE,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.DELETE_CASE_SUCCESS;
									// Success sends back the caseId that was passed in, not the
									// server's return value, so the receiver knows which case to
									// remove while the reply's Integer is not used.
									msg.obj = caseId;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 新增病历
	 * 
	 * @param userMedicalFolder
	 * @param handler
	 */
	public void addCase(final UserMedicalFolder userMedicalFolder,
			final Handler handler) {
		try {
			String url = getAddCaseUrl();

			Gson gson = new Gson();
			// The whole bean is serialised with Gson; uploadMedicalFolder posts to the same
			// endpoint but serialises with BeanToJsonUtil.toJsonString.
			String json = gson.toJson(userMedicalFolder);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									Integer userCaseId = returnValueNet
											.getReturnValue();
									// The caller's own UserMedicalFolder gets the new server id
									// and is then sent as obj, so the object the caller holds
									// changes as well. This happens in the callback, after addCase
									// has already returned.
									userMedicalFolder.setId(userCaseId);
									msg.what = Constant.ADD_CASE_SUCCESS;
									msg.obj = userMedicalFolder;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 关注医生
	 * 
	 * @param userId
	 * @param doctorId
	 * @param handler
	 */
	public void focusDoctor(Integer userId, Integer doctorId,
			final Handler handler) {
		try {
			String url = getUserFocusDoctorUrl(userId, doctorId);

			StringEntity entity = null;
			// A POST with no body; both ids travel in the path built by getUserFocusDoctorUrl, and
			// success carries the reply's Integer.
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.FOCUS_DOCTOR_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 通过服务名获取系统服务
	 * 
	 * @param handler
	 */
	public void getAnonymousSvSystemServiceByServiceName(String serviceName,
			final Handler handler) {
		try {
			String url = getAnonymousSvSystemServiceUrl(serviceName);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// Only CODE_OK counts as success here, unlike the doctor-scoped
							// service lookups below, which also accept the service-not-exist code.
							ReturnValueNet<SvSystemService> returnValueNet = GsonTools
									.getBean(result, SvSystemService.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_ANONYMOUS_SERVICE;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 通过医生ID和服务名获取系统服务
	 * 
	 * @param handler
	 */
	public void getInquiryServiceByDoctorIdAndServiceName(Integer doctorId,
			final Handler handler) {
		try {
			// The service name is fixed. The private and dingdf variants below differ only in that
			// name and in their success code.
			String url = getSvSystemServiceUrl(doctorId, "图文问诊服务");
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvSystemService> returnValueNet = GsonTools
									.getBean(result, SvSystemService.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								// 医生未开通该服务也视为成功
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()
										|| returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_DOCTOR_SERVICE_NOT_EXIST
												.getCode()) {
									// Both accepted codes lead to GET_INQUIRY_DOCTOR_SERVICE with
									// obj set to whatever getReturnValue holds, so the receiver
									// must tell an existing service from a missing one by
									// inspecting obj.
									msg.what = Constant.GET_INQUIRY_DOCTOR_SERVICE;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 通过医生ID和服务名获取系统服务
	 * 
	 * @param handler
	 */
	public void getPrivateServiceByDoctorIdAndServiceName(Integer doctorId,
			final Handler handler) {
		try {
			String url = getSvSystemServiceUrl(doctorId, "私人医生服务");
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvSystemService> returnValueNet = GsonTools
									.getBean(result, SvSystemService.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()
										|| returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_DOCTOR_SERVICE_NOT_EXIST
												.getCode()) {
									// Accepts the same two return codes as the inquiry lookup, but
									// sends GET_PRIVATE_DOCTOR_SERVICE, so one handler can serve
									// all three lookups and still tell them apart.
									msg.what = Constant.GET_PRIVATE_DOCTOR_SERVICE;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 通过医生ID和服务名获取系统服务
	 * 
	 * @param handler
	 */
	public void getDingdfServiceByDoctorIdAndServiceName(Integer doctorId,
			final Handler handler) {
		try {
			String url = getSvSystemServiceUrl(doctorId, "预约加号服务");
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvSystemService> returnValueNet = GsonTools
									.getBean(result, SvSystemService.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()
										|| returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_DOCTOR_SERVICE_NOT_EXIST
												.getCode()) {
									// Third variant of the lookup; the not-exist code again counts
									// as success, here under GET_DINGDF_DOCTOR_SERVICE.
									msg.what = Constant.GET_DINGDF_DOCTOR_SERVICE;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 通过ID获取医师服务信息扩展表
	 * 
	 * @param handler
	 */
	public void getDoctorServiceRById(Integer doctorServiceId,
			final Handler handler) {
		try {
			// On success obj is a single SvDoctorServiceR under GET_DOCTOR_SERVICE_R_SUCCESS; only
			// CODE_OK counts as success.
			String url = getDoctorServiceRByIdUrl(doctorServiceId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<SvDoctorServiceR> returnValueNet = GsonTools
									.getBean(result, SvDoctorServiceR.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_DOCTOR_SERVICE_R_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}

	}

	/**
	 * 获取病历分享url
	 * 
	 * @param caseId
	 * @param handler
	 */
	public void getCaseShareUrl(Integer caseId, final Handler handler) {
		try {
			// Calls the one-argument getCaseShareUrl overload to get the request address; this
			// two-argument method performs the request and passes the String it receives in obj
			// under GET_CASE_SHARE_URL.
			String url = getCaseShareUrl(caseId);
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<String> returnValueNet = GsonTools
									.getSimpleBean(result, String.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_CASE_SHARE_URL;
									msg.obj = returnValueNet.getReturnValue();
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 新增系统服务问诊记录
	 * 
	 * @param svUserSeekOrder
	 * @param userMedicalFolder
	 * @param userVisitRecord
	 * @param param
	 * @param handler
	 */
	public void uploadMedicalFolder(
			final SvUserSeekOrder svUserSeekOrder,
			final UserMedicalFolder userMedicalFolder,
			final UserVisitRecord userVisitRecord,
			final Map<String, String> param, final Handler handler) {

		// Runs on a new Thread because every step uses the blocking SynHttpTask and each step
		// needs the previous step's reply. The method returns right after start; results reach the
		// caller only as handler messages, which Handler delivers on its own looper thread.
		Thread mThread = new Thread() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					String url;
					StringEntity entity;
					Object[] objects;
					SynHttpTask synHttpTask;
					String retObject;
					Message msg;
					// 1、上传问诊记录图片
					if (userVisitRecord.getUserUploads().size() > 0) {
						url = getAddVisitUploadsUrl();
						MultipartEntity multEntity = new MultipartEntity();

						FileUtil.delete(FileUtil.uploadDir); // 删除临时压缩文件目录(文件夹)
						// nCount numbers the parts: the pre-increment gives file1 for the first
						// image, file2 for the second, and so on.
						int nCount = 0;
						// 单张图片地址
						File file;
						String tempFileName;
						File tempfile;
						for (UserUpload userUpload : userVisitRecord
								.getUserUploads()) {
							// Every image must exist both as the original and as the temporary
							// copy. The first missing one stops the whole operation with
							// EXECUTE_ERROR before anything is sent, so no partial set of images
							// goes out.
							file = new File(userUpload.getLocalUrl());
							if (file != null && file.exists()) {
								tempFileName = FileUtil
										.createNewFile(userUpload
												.getLocalUrl());
								tempfile = new File(tempFileName);
								if (tempfile != null && tempfile.exists()) {
									multEntity.addPart("file" + ++nCount,
											new FileBody(tempfile));
								} else {
									msg = Message.obtain();
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = "压缩文件文件" + tempFileName + "不可用";
									handler.sendMessage(msg);
									return;
								}
							} else {
								msg = Message.obtain();
								msg.what = Constant.EXECUTE_ERROR;
								msg.obj = "文件" + userUpload.getLocalUrl() + "不可用";
								handler.sendMessage(msg);
								return;
							}
						}

						// Extra form fields from param are added after the images as UTF-8 text
						// parts; a null or empty map adds none.
						if (param != null && !param.isEmpty()) {
							for (Map.Entry<String, String> entry : param
									.entrySet()) {
								multEntity.addPart(
										entry.getKey(),
										new StringBody(entry.getValue(), Charset
												.forName("UTF-8")));
							}
						}
						objects = new Object[] {
								HttpConstant.HTTP_POST, url,
								multEntity };
						synHttpTask = new SynHttpTask();
						synHttpTask
								.setEntityType(HttpConstant.ENTITY_MULTIPART);
						// execute returns the reply string synchronously on this worker thread;
						// the temporary directory is cleared right after, before the reply is
						// checked.
						retObject = synHttpTask.execute(objects);

						FileUtil.delete(FileUtil.uploadDir); // 删除临时压缩文件(文件夹)

						ReturnValueNet<List<UserUpload>> returnValueNetList = GsonTools
								.getBeanList(retObject, UserUpload.class, null);
						String tempFilePackage;
						if (returnValueNetList != null) {
							msg = Message.obtain();
							if (returnValueNetList.getReturnCode() == AppReturnCodeEnum.CODE_OK
									.getCode()) {
								List<UserUpload> tempUserUploadList = returnValueNetList
										.getReturnValue();
								// The server must return exactly one UserUpload per image sent.
								// Example: three images and three returned entries with ids 12, 15
								// and 20 give filePackage 12,15,20, while two returned entries
								// abort with EXECUTE_ERROR and skip all later steps.
								if (tempUserUploadList.size() == userVisitRecord
										.getUserUploads().size()) {
									tempFilePackage = getFilePackage(tempUserUploadList);
									userVisitRecord
											.setFilePackage(tempFilePackage);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = "上传图片信息丢失";
									handler.sendMessage(msg);
									return;
								}
							} else {
								msg.what = Constant.EXECUTE_ERROR;
								msg.obj = returnValueNetList
										.getStrDescription();
								handler.sendMessage(msg);
								return;
							}
						} else {
							handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
							return;
						}
					}

					// 2、上传患者信息---增加新病历记录
					url = getAddCaseUrl();

					// Step 2 creates the case. BeanToJsonUtil.toJsonString is called with false
					// here and for the visit record, while the seek order in step 4 is serialised
					// with Gson.
					String json = BeanToJsonUtil.toJsonString(userMedicalFolder,
							false);

					entity = new StringEntity(json, "UTF-8");
					objects = new Object[] {
							HttpConstant.HTTP_POST, url, entity };
					synHttpTask = new SynHttpTask();
					// The string entity type is set once, here; the same synHttpTask object is
					// reused for steps 3 and 4 without setting it again, so those steps depend on
					// this setting staying in effect.
					synHttpTask
							.setEntityType(HttpConstant.ENTITY_STRING);
					retObject = synHttpTask.execute(objects);
					ReturnValueNet<Integer> returnValueNet = GsonTools
							.getSimpleBean(retObject, Integer.class);
					if (returnValueNet != null) {
						msg = Message.obtain();
						if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
								.getCode()) {
							Integer userCaseId = returnValueNet
									.getReturnValue();
							// The new case id is written into all three caller objects: the
							// folder, the visit record's medicalFolderId and the order's caseId.
							// Steps 3 and 4 serialise those objects afterwards, which is why the
							// case has to be created before them.
							userMedicalFolder.setId(userCaseId);
							userVisitRecord.setMedicalFolderId(userCaseId);
							svUserSeekOrder.setCaseId(userCaseId);
						} else {
							msg.what = Constant.EXECUTE_ERROR;
							msg.obj = returnValueNet.getStrDescription();
							handler.sendMessage(msg);
							return;
						}
					} else {
						handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						return;
					}

					// 3、上传问诊记录
					url = getAddVisitUrl();

					// The visit record is serialised only now, after it has received filePackage
					// from step 1 and medicalFolderId from step 2.
					json = BeanToJsonUtil.toJsonString(userVisitRecord, false);

					entity = new StringEntity(json, "UTF-8");
					objects = new Object[] {
							HttpConstant.HTTP_POST, url, entity };
					retObject = synHttpTask.execute(objects);
					returnValueNet = GsonTools.getSimpleBean(retObject,
							Integer.class);
					if (returnValueNet != null) {
						msg = Message.obtain();
						if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
								.getCode()) {
							Integer recordId = returnValueNet
									.getReturnValue();
							// The visit id is stored on the record but not copied into the order;
							// the order links to the case through caseId alone.
							userVisitRecord.setId(recordId);
						} else {
							msg.what = Constant.EXECUTE_ERROR;
							msg.obj = returnValueNet.getStrDescription();
							handler.sendMessage(msg);
							return;
						}
					} else {
						handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						return;
					}

					// 4、新增求诊订单
					url = getAddSeekOrderUrl(svUserSeekOrder.getUserId());

					// Step 4 uses the order's own userId for the path and serialises the order
					// with Gson after step 2 set its caseId.
					Gson gson = new Gson();
					json = gson.toJson(svUserSeekOrder);

					entity = new StringEntity(json, "UTF-8");
					objects = new Object[] {
							HttpConstant.HTTP_POST, url, entity };
					retObject = synHttpTask.execute(objects);
					returnValueNet = GsonTools.getSimpleBean(retObject,
							Integer.class);
					if (returnValueNet != null) {
						msg = Message.obtain();
						if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
								.getCode()) {
							Integer orderId = returnValueNet
									.getReturnValue();
							svUserSeekOrder.setId(orderId);
							// UPLOAD_CASE_SUCCESS is sent as an empty message. The new ids reach
							// the caller only through the changed svUserSeekOrder,
							// userMedicalFolder and userVisitRecord objects, which it should read
							// once this message arrives.
							handler.sendEmptyMessage(Constant.UPLOAD_CASE_SUCCESS);
						} else {
							// A failure at any step stops the chain, but records created by
							// earlier steps stay on the server; for example, a failing step 4
							// leaves the case and the visit in place, with their ids already set
							// on the caller's objects.
							msg.what = Constant.EXECUTE_ERROR;
							msg.obj = returnValueNet.getStrDescription();
							handler.sendMessage(msg);
							return;
						}
					} else {
						handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						return;
					}
				} catch (Exception ex) {
					// Any exception from any step ends here as EXECUTE_ERROR with the exception's
					// message as obj, not as the EXCEPTION_ERROR that the asynchronous methods
					// send.
					Message msg = Message.obtain();
					msg.what = Constant.EXECUTE_ERROR;
					msg.obj = ex.getMessage();
					handler.sendMessage(msg);
				}
			}
		};
		mThread.start();
	}

	/**
	 * 新增定当夫订单
	 * 
	 * @param svUserDingdfOrder
	 * @param handler
	 */
	public void addDingdfOrder(SvUserDingdfOrder svUserDingdfOrder,
			final Handler handler) {
		try {
			// The user id for the path is read from the order itself, inside the try, so a null
			// order is reported as EXCEPTION_ERROR; on success obj is the reply's Integer under
			// ADD_DINGDF_ORDER.
			String url = getAddDingdfOrderUrl(svUserDingdfOrder.getUserId());
			Gson gson = new Gson();
			String json = gson.toJson(svUserDingdfOrder);
			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.ADD_DINGDF_ORDER;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取医生门诊时间安排
	 * 
	 * @param doctorId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getDoctorOutpatientTimes(Integer doctorId,
			final Handler handler) {
		try {
			String url = getDoctorOutpatientTimesUrl(doctorId);

			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// On success obj is a List of DoctorOutpatientTime, possibly empty,
							// under GET_DOCTOR_OUPPATIENTTIME_SUCCESS.
							ReturnValueNet<List<DoctorOutpatientTime>> returnValueNet = GsonTools
									.getBeanList(result,
											DoctorOutpatientTime.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_DOCTOR_OUPPATIENTTIME_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取医师对象信息
	 * 
	 * @param doctorId
	 * @param handler
	 */
	public void getMobileDoctorInfo(Integer doctorId, final Handler handler) {
		try {
			String url = getMobileDoctorInfoUrl(doctorId);

			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// On success obj is one MobileDoctorInfo bean, the same type the
							// doctor list calls deliver in lists.
							ReturnValueNet<MobileDoctorInfo> returnValueNet = GsonTools
									.getBean(result, MobileDoctorInfo.class,
											null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_DOCTOR_INFO_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 得到用户就医直通车未读订单数量
	 * 
	 * @param userId
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getGetKbzsOrderNumber(Integer userId, final Handler handler) {
		StringEntity entity = null;
		try {
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					getKbzsUnreadOrderNumberUrl(userId), entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// getStringMapResult gives a Map of String to String; its keys are
							// whatever the server sends, and the map goes into obj unchanged.
							ReturnValueNet<Map<String, String>> returnValueNet = GsonTools
									.getStringMapResult(result);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.obj = returnValueNet.getReturnValue();
									msg.what = Constant.GET_KBZS_ORDER_NUMBER_SUCCESS;
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
								}
								handler.sendMessage(msg);
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 设置阅读就医直通车标记
	 * 
	 * @param userId
	 * @param orderId
	 * @param handler
	 */
	public void setSetKbzxOrderFlag(Integer userId, Integer orderId,
			final Handler handler) {
		try {
			// A POST with no body: both ids are in the URL, with the order id as a query
			// parameter.
			String url = setSetKbzxOrderFlagUrl(userId, orderId);

			StringEntity entity = null;
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.SET_KBZX_ORDER_FLAG_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 设置阅读定当夫标记
	 * 
	 * @param userId
	 * @param orderId
	 * @param handler
	 */
	public void setSetDingdfOrderFlag(Integer userId, Integer orderId,
			final Handler handler) {
		try {
			String url = setSetDingdfOrderFlagUrl(userId, orderId);

			StringEntity entity = null;
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// Reports SET_YYJH_ORDER_FLAG_SUCCESS rather than a code with
									// dingdf in its name, so handlers must match on that constant.
									msg.what = Constant.SET_YYJH_ORDER_FLAG_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 得到陪诊等级列表
	 * 
	 * @param handler
	 */
	@SuppressWarnings("unchecked")
	public void getAccompanyLevels(final Handler handler) {
		try {
			String url = getAccompanyLevelsUrl();

			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<SvNurseAccompanyLevel>> returnValueNet = GsonTools
									.getBeanList(result,
											SvNurseAccompanyLevel.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_ACCOMPANY_LEVELS_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 得到定当夫医生新闻资讯
	 * 
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param handler
	 */
	public void getUserDingdfNews(Integer userId, final Integer pageNo,
			final Integer pageSize, String findStyle, final Handler handler) {
		try {
			String url = getUserDingdfNewsUrl(userId, pageNo, pageSize,
					findStyle);

			// The entity slot holds a literal null, and paging travels in the query string built
			// by getUserDingdfNewsUrl rather than in a body as in getDoctors.
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, null };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// The third argument yyyy-MM-dd is a date pattern handed to GsonTools,
							// in place of the null used by the other bean calls; the campaign list
							// passes the same pattern.
							ReturnValueNet<List<NewsflashInfo>> returnValueNet = GsonTools
									.getBeanList(result, NewsflashInfo.class,
											"yyyy-MM-dd");
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									if (pageNo == 1)
										msg.what = Constant.LOAD_FIRST_SUCCESS;
									else
										msg.what = Constant.LOAD_NEXT_SUCCESS;

									// As in getDoctors, page 1 was mapped to LOAD_FIRST_SUCCESS
									// and any other page to LOAD_NEXT_SUCCESS just above; here the
									// list itself goes into obj.
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 得到定当夫医生活动信息
	 * 
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param handler
	 */
	public void getUserDingdfCampaigns(Integer userId, final Integer pageNo,
			final Integer pageSize, String findStyle, final Handler handler) {
		try {
			String url = getUserDingdfCampaignsUrl(userId, pageNo, pageSize,
					findStyle);

			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, null };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<CampaignInfo>> returnValueNet = GsonTools
									.getBeanList(result, CampaignInfo.class,
											"yyyy-MM-dd");
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									if (pageNo == 1)
										msg.what = Constant.LOAD_FIRST_SUCCESS;
									else
										msg.what = Constant.LOAD_NEXT_SUCCESS;

									// Same paging split and message codes as the news call, with a
									// List of CampaignInfo in obj.
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获取前台同步获取用户密钥
	 * 
	 * @param userId
	 * @return
	 */
	public boolean userQTToken_syn(Integer userId, StringBuilder result) {
		// Blocks the calling thread until SynHttpTask returns, and reports through the caller's
		// StringBuilder instead of a Handler. On success the token is appended and true returned;
		// on a non-OK reply the server description is appended; on an exception its message is
		// appended; the last two both return false.
		try {
			String url = getQTTokenUrl(userId);
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, null };
			SynHttpTask synHttpTask = new SynHttpTask();
			synHttpTask.setEntityType(HttpConstant.ENTITY_STRING);
			String retObject = synHttpTask.execute(objects);
			ReturnValueNet<String> returnValueNet = GsonTools.getSimpleBean(
					retObject, String.class);
			// When GsonTools returns null, nothing is appended before false is returned, so false
			// with an unchanged builder marks that case. The builder is only appended to, never
			// cleared, so a reused builder keeps its earlier text in front.
			if (returnValueNet != null) {
				if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
						.getCode()) {
					result.append(returnValueNet.getReturnValue());
					return true;
				} else {
					result.append(returnValueNet.getStrDescription());
				}
			}
		} catch (Exception ex) {
			result.append(ex.getMessage());
		}
		return false;
	}

	/**
	 * 获取前台异步获取用户密钥
	 * 
	 * @param userId
	 * @param handler
	 */
	public void userQTToken_Async(Integer userId, final Handler handler) {
		try {
			// Asynchronous form of the token call using the same URL; on success obj is the token
			// String under GET_QT_TOKEN_SUCCESS.
			String url = getQTTokenUrl(userId);
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, null };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<String> returnValueNet = GsonTools
									.getSimpleBean(result, String.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_QT_TOKEN_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 收银台预结算
	 * 
	 * @param userId
	 * @param outSn
	 * @param orderType
	 * @param totalAmt
	 * @param handler
	 */
	public void qtOrderToken(final Integer userId, final String outSn,
			final Integer orderType, final Integer totalAmt,
			final Handler handler) {
		try {
			// Snake-case keys out_sn, order_type and total_amt sit beside the camel-case userId in
			// the same body. totalAmt is an Integer, so the amount is sent as a whole number, and
			// Gson leaves out any argument that is null.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("out_sn", outSn);
			map.put("order_type", orderType);
			map.put("total_amt", totalAmt);

			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getQTOrderTokenUrl(), entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							// The reply is parsed into OrderToken and passed whole in obj under
							// GET_QT_ORDER_TOKEN_SUCCESS; qtResultNotify parses its reply into the
							// same type.
							ReturnValueNet<OrderToken> returnValueNet = GsonTools
									.getBean(result, OrderToken.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_QT_ORDER_TOKEN_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 前台客户端收银台结果通知
	 * 
	 * @param userId
	 * @param outSn
	 * @param orderId
	 * @param qtcode
	 * @param handler
	 */
	public void qtResultNotify(final Integer userId, final String outSn,
			final String orderId, final Integer qtcode, final Handler handler) {
		try {
			// Same key style as qtOrderToken: orderId is sent as a String under order_id and
			// qtcode as an Integer; null arguments are left out of the body by Gson.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("out_sn", outSn);
			map.put("order_id", orderId);
			map.put("qtcode", qtcode);

			Gson gson = new Gson();
			String json = gson.toJson(map);

			StringEntity entity = new StringEntity(json, "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST,
					getQTResultNotifyUrl(), entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<OrderToken> returnValueNet = GsonTools
									.getBean(result, OrderToken.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									// Success delivers the parsed OrderToken under
									// QT_ORDER_RESULT_NOTIFY_SUCCESS; failures follow the usual
									// EXECUTE_ERROR and EXCEPTION_ERROR split.
									msg.what = Constant.QT_ORDER_RESULT_NOTIFY_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 添加反馈
	 * 
	 * @param userId
	 * @param handler
	 */
	public void addFeedback(final Integer userId, String appName,
			String content, final Handler handler) {
		try {
			// appName and content are posted through org.json, which drops either key if its value
			// is null; the user id travels only in the path.
			JSONObject json = new JSONObject();
			json.put("appName", appName);
			json.put("content", content);
			String url = getAddFeedbackUrl(userId);
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			Object[] objects = new Object[] {
					HttpConstant.HTTP_POST, url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<Integer> returnValueNet = GsonTools
									.getSimpleBean(result, Integer.class);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.ADD_FEEDBACK_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 得到医生热门搜索
	 * 
	 * @param handler
	 */
	public void getDoctorHotSearchs(final Handler handler) {
		try {
			// A GET with no parameters; on success obj is a List of DoctorHotSearch under
			// GET_DOCTOR_HOT_SEARCHS_SUCCESS.
			String url = getDoctorHotSearchsUrl();
			StringEntity entity = null;
			Object[] objects = new Object[] { HttpConstant.HTTP_GET,
					url, entity };
			AsyncHttpTask httpTask = new AsyncHttpTask(
					new AsyncHttpTask.HttpCallBack() {
						@Override
						public void callback(Object result) {
							ReturnValueNet<List<DoctorHotSearch>> returnValueNet = GsonTools
									.getBeanList(result,
											DoctorHotSearch.class, null);
							if (returnValueNet != null) {
								Message msg = Message.obtain();
								if (returnValueNet.getReturnCode() == AppReturnCodeEnum.CODE_OK
										.getCode()) {
									msg.what = Constant.GET_DOCTOR_HOT_SEARCHS_SUCCESS;
									msg.obj = returnValueNet.getReturnValue();
									handler.sendMessage(msg);
								} else {
									msg.what = Constant.EXECUTE_ERROR;
									msg.obj = returnValueNet
											.getStrDescription();
									handler.sendMessage(msg);
								}
							} else
								handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
						}
					});
			httpTask.execute(objects);
		} catch (Exception ex) {
			handler.sendEmptyMessage(Constant.EXCEPTION_ERROR);
		}
	}

	/**
	 * 获得文件包名(上传文件Id以逗号连接)
	 * 
	 * @param userUploads
	 * @return
	 */
	private String getFilePackage(List<UserUpload> userUploads) {
		// Joins the ids of the uploads in list order with commas: each id is followed by a comma,
		// and the last comma is then cut off. Example: ids 12, 15 and 20 build 12,15,20, and end
		// as 12,15,20. A null or empty list returns the empty string before the substring step.
		String strRet = "";
		if (userUploads == null || userUploads.size() == 0) {
			return strRet;
		}
		for (UserUpload userUpload : userUploads) {
			strRet += userUpload.getId().toString();
			strRet += ",";
		}
		// length minus one removes exactly the comma added in the last pass; the early return
		// above guarantees that at least one id and comma were appended before this point.
		strRet = strRet.substring(0, strRet.length() - 1);
		return strRet;
	}
}
