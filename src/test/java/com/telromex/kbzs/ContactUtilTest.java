/*
 * Calls ContactUtil methods directly with a handler on the main looper, then checks the what code
 * and payload of the message each one sends back. call pumps the looper until that message
 * arrives. The expected counts and ids follow the server's seeded data, such as 13 doctors split
 * 10 and 3 across two pages. The last two tests use HttpClientUtil on its own: one reads the
 * server's JSON envelope and one reads a raw file stream. Both also check that an unknown route
 * returns null.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.bean.ReturnValueNet;
import com.telromex.kbzs.bean.SvDoctorServiceR;
import com.telromex.kbzs.bean.SvSystemService;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.HttpClientUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

/**
 * The public calls of ContactUtil that no screen uses yet, and net/HttpClientUtil, against the replacement server.
 */
public class ContactUtilTest extends AppTestBase {

	/** The seeded demo user (the server's only user, so id 1). */
	private static final int DEMO_USER = 1;

	private final ContactUtil contact = ContactUtil.getInstance();

	@Test
	public void doctorListsPage() {
		// Page 1 replies with LOAD_FIRST_SUCCESS and page 2 with LOAD_NEXT_SUCCESS. With 13
		// doctors and a page size of 10, page 2 holds 3.
		Message first = call(h -> contact.getDoctors(1, 10, "", h));
		assertEquals(Constant.LOAD_FIRST_SUCCESS, first.what);
		assertEquals(10, doctors(first).size());
		Message second = call(h -> contact.getDoctors(2, 10, "", h));
		assertEquals(Constant.LOAD_NEXT_SUCCESS, second.what);
		assertEquals(3, doctors(second).size());
		// A non-empty keyword filters the list, and the first match must belong to that hospital.
		assertEquals("协和医院", doctors(call(h -> contact.getDoctors(1, 10, "协和", h))).get(0).getHospitalName());
	}

	@Test
	public void inquiryDoctorsAreThoseOfferingInquiry() {
		List<MobileDoctorInfo> list = doctors(call(h -> contact.getInquiryDoctors(1, 10, "", h)));
		assertEquals(2, list.size());
		// Only doctors 1 and 13 qualify in the seeded data, and they come back in that order.
		assertEquals(Integer.valueOf(1), list.get(0).getId());
		assertEquals(Integer.valueOf(13), list.get(1).getId());
	}

	@Test
	public void focusedDoctorJoinsTheFocusList() {
		assertEquals(0, doctors(call(h -> contact.getUserFocusDoctors(DEMO_USER, h))).size());
		Message focus = call(h -> contact.focusDoctor(DEMO_USER, 2, h));
		assertEquals(Constant.FOCUS_DOCTOR_SUCCESS, focus.what);
		assertEquals(1, focus.obj);
		Message list = call(h -> contact.getUserFocusDoctors(DEMO_USER, h));
		assertEquals(Constant.LOAD_FIRST_SUCCESS, list.what);
		assertEquals(Integer.valueOf(2), doctors(list).get(0).getId());
		// An unknown doctor id comes back as EXECUTE_ERROR.
		assertEquals(Constant.EXECUTE_ERROR, call(h -> contact.focusDoctor(DEMO_USER, 99, h)).what);
	}

	@Test
	public void doctorServiceByNameCountsMissingServiceAsAnswered() {
		Message offered = call(h -> contact.getInquiryServiceByDoctorIdAndServiceName(1, h));
		assertEquals(Constant.GET_INQUIRY_DOCTOR_SERVICE, offered.what);
		SvSystemService service = (SvSystemService) offered.obj;
		assertEquals("图文问诊服务", service.getServiceName());
		assertEquals(50f, service.getSvDoctorServiceRList().get(0).getPrice(), 0.001);
		// Doctor 2 lacks the service, yet the reply keeps its success code with a null payload.
		// Only an unknown doctor, 99, yields EXECUTE_ERROR.
		Message lacking = call(h -> contact.getInquiryServiceByDoctorIdAndServiceName(2, h));
		assertEquals(Constant.GET_INQUIRY_DOCTOR_SERVICE, lacking.what);
		assertNull(lacking.obj);
		Message privateService = call(h -> contact.getPrivateServiceByDoctorIdAndServiceName(1, h));
		assertEquals(Constant.GET_PRIVATE_DOCTOR_SERVICE, privateService.what);
		assertNull(privateService.obj);
		assertEquals(Constant.EXECUTE_ERROR, call(h -> contact.getInquiryServiceByDoctorIdAndServiceName(99, h)).what);
	}

	@Test
	public void doctorServiceById() {
		Message found = call(h -> contact.getDoctorServiceRById(1, h));
		assertEquals(Constant.GET_DOCTOR_SERVICE_R_SUCCESS, found.what);
		SvDoctorServiceR row = (SvDoctorServiceR) found.obj;
		assertEquals(Integer.valueOf(1), row.getDoctorID());
		assertEquals(200f, row.getPrice(), 0.001);
		Message missing = call(h -> contact.getDoctorServiceRById(999, h));
		assertEquals(Constant.EXECUTE_ERROR, missing.what);
		// On failure, obj carries the server's message string.
		assertEquals("此医生服务不存在", missing.obj);
	}

	@Test
	public void addedCaseIsSharedAndDeleted() throws Exception {
		UserMedicalFolder folder = new UserMedicalFolder();
		folder.setDiseaseName("咳嗽");
		folder.setCreatorId(DEMO_USER);
		Message added = call(h -> contact.addCase(folder, h));
		assertEquals(Constant.ADD_CASE_SUCCESS, added.what);
		// addCase writes the new server id back into the folder passed in, and the share and
		// delete calls then use it.
		Integer caseId = folder.getId();
		assertTrue(caseId != null);
		Message share = call(h -> contact.getCaseShareUrl(caseId, h));
		assertEquals(Constant.GET_CASE_SHARE_URL, share.what);
		// The share URL is fetched for real, and the page must name the case.
		assertTrue(fetch((String) share.obj).contains("病例 " + caseId));
		Message deleted = call(h -> contact.deleteCase(caseId, h));
		assertEquals(Constant.DELETE_CASE_SUCCESS, deleted.what);
		assertEquals(caseId, deleted.obj);
		// Once the case is deleted, a second delete and a share request both fail.
		assertEquals(Constant.EXECUTE_ERROR, call(h -> contact.deleteCase(caseId, h)).what);
		assertEquals(Constant.EXECUTE_ERROR, call(h -> contact.getCaseShareUrl(caseId, h)).what);
	}

	@Test
	public void qtTokenSynReportsWhetherTheUserHasOne() {
		StringBuilder token = new StringBuilder();
		assertTrue(contact.userQTToken_syn(DEMO_USER, token));
		// On success the sync call returns true and appends the token, which must equal the async
		// call's payload. On failure it returns false and appends the server's message instead.
		assertEquals(call(h -> contact.userQTToken_Async(DEMO_USER, h)).obj, token.toString());
		StringBuilder failure = new StringBuilder();
		assertFalse(contact.userQTToken_syn(999, failure));
		assertEquals("用户不存在", failure.toString());
	}

	@Test
	public void deleteMemberLocalReportsBothOutcomes() {
		DataBaseService db = DataBaseService.getInstance();
		db.OpenDb();
		UserInfoBase member = new UserInfoBase();
		member.setRealName("张三");
		db.insertUserInfoBase(member);
		db.CloseDb();
		Integer localId = 1; // the first row of the fresh database
		Message deleted = call(h -> contact.deleteMemberLocal(RuntimeEnvironment.getApplication(), localId, h));
		assertEquals(Constant.DELETE_MEMBER_SUCCESS, deleted.what);
		assertEquals(localId, deleted.obj);
		// localId + 100 matches no row, so the delete fails with the local error text as payload.
		Message failed = call(h -> contact.deleteMemberLocal(RuntimeEnvironment.getApplication(), localId + 100, h));
		assertEquals(Constant.EXECUTE_ERROR, failed.what);
		assertEquals("删除本地家庭成员失败", failed.obj);
	}

	@Test
	public void httpClientUtilReadsTheEnvelope() throws Exception {
		HttpClientUtil util = HttpClientUtil.getInstance();
		HttpClient client = util.getHttpClient();
		util.setTimeOut(client, 5000, 5000);
		// Return code 0 comes with a value that is the list of two accompany levels.
		ReturnValueNet<Object> levels = util.execute(client, new HttpGet(contact.getAccompanyLevelsUrl()));
		assertEquals(0, levels.getReturnCode());
		assertEquals(2, ((List<?>) levels.getReturnValue()).size());
		// An unknown route yields null rather than an envelope or an exception.
		assertNull(util.execute(client, new HttpGet(contact.getHostUrl() + "/no/such/route")));
	}

	@Test
	public void httpClientUtilStreamsFiles() throws Exception {
		HttpClientUtil util = HttpClientUtil.getInstance();
		HttpClient client = util.getHttpClient();
		InputStream in = util.executeStream(client, new HttpGet(contact.getHostUrl() + "/static/news/1.png"));
		byte[] head = new byte[4];
		assertEquals(4, in.read(head));
		in.close();
		// Bytes 1 to 3 of the PNG signature read "PNG", so the stream starts at the file's first
		// byte.
		assertEquals("PNG", new String(head, 1, 3));
		assertNull(util.executeStream(client, new HttpGet(contact.getHostUrl() + "/no/such/route")));
	}

	/** Runs a call with a main-looper handler and waits for the message it sends. */
	private static Message call(Consumer<Handler> request) {
		// A one-element array lets the anonymous handler hand its message out to this method.
		Message[] got = new Message[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	@SuppressWarnings("unchecked")
	private static List<MobileDoctorInfo> doctors(Message msg) {
		return (List<MobileDoctorInfo>) msg.obj;
	}

	private static String fetch(String url) throws Exception {
		HttpClientUtil util = HttpClientUtil.getInstance();
		try (Scanner s = new Scanner(util.executeStream(util.getHttpClient(), new HttpGet(url)), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token.
			return s.useDelimiter("\\A").next();
		}
	}
}
