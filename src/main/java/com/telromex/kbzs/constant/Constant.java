/*
 * Integer result codes. Zero means success, the negative values name failure kinds, and the
 * positive values name which operation succeeded. Because all are compile-time constants, their
 * values are inlined into the classes that use them.
 */
package com.telromex.kbzs.constant;

public class Constant {

	/**
	 * Zero and the negative values form the general outcome set. They never overlap the positive
	 * per-operation codes, which start at 1.
	 */
	public static final int EXECUTE_SUCCESS = 0;
	public static final int EXECUTE_ERROR = -1;
	public static final int EXCEPTION_ERROR = -2;
	public static final int CONNECT_ERROR = -3;
	
	/**
	 * The positive codes run upward from 1 in this listing. A new code should take a value not
	 * used yet, so that comparisons against it stay unambiguous.
	 */
	public static final int LOAD_MEMBERS_SUCCESS = 1;
	public static final int LOAD_CASES_SUCCESS = 2;
	public static final int LOAD_FIRST_SUCCESS = 3;
	public static final int LOAD_NEXT_SUCCESS = 4;
	public static final int LOAD_LAST_SUCCESS = 5;
	public static final int ADD_CASE_SUCCESS = 6;
	public static final int FOCUS_DOCTOR_SUCCESS = 7;
	public static final int UNFOCUS_DOCTOR_SUCCESS = 8;
	public static final int GET_DOCTOR_STATUS_SUCCESS = 9;
	public static final int GET_INQUIRY_DOCTOR_SERVICE = 10;
	public static final int GET_PRIVATE_DOCTOR_SERVICE = 11;
	public static final int GET_USER_PRIVATE_DOCTOR_SERVICE = 12;
	public static final int DELETE_CASE_SUCCESS = 13;
	public static final int DELETE_MEMBER_SUCCESS = 14;
	public static final int GET_ANONYMOUS_SERVICE = 15;
	public static final int LOAD_DEPARTMENTS_SUCCESS = 16;
	public static final int ADD_INQUIRY_SUCCESS = 17;
	public static final int UPLOAD_FILES_SUCCESS = 18;
	/**
	 * Login, registration, verification and password codes sit among the other per-operation codes
	 * rather than in a separate range. Code that compares values must match each constant by exact
	 * value, not by range.
	 */
	public static final int LOGIN_SUCCESS = 19;
	public static final int ADD_MEMBER_SUCCESS = 20;
	public static final int LOAD_MODELPAGETYPES_SUCCESS = 21;
	public static final int LOAD_DOSSIERRECORDTYPES_SUCCESS = 22;
	public static final int ADD_VISIT_SUCCESS = 23;
	public static final int LOAD_VISITS_SUCCESS = 24;
	public static final int DELETE_VISIT_SUCCESS = 25;
	public static final int GET_DOCTOR_SERVICE_R_SUCCESS = 26;
	public static final int CANCEL_USER_DOCTOR_SERVICE_SUCCESS = 27;
	public static final int APPLY_USER_DOCTOR_SERVICE_SUCCESS = 28;
	public static final int GET_VERIFY_CODE_SUCCESS = 29;
	public static final int CHECK_VERIFY_CODE_SUCCESS = 30;
	public static final int RIGIST_SUCCESS = 31;
	public static final int RETRIEVE_PSD_SUCCESS = 32;
	public static final int GET_CASE_SHARE_URL = 33;
	public static final int LOGOUT_SUCCESS = 34;
	public static final int GET_DOCTOR_OUPPATIENTTIME_SUCCESS = 35;
	public static final int GET_DINGDF_DOCTOR_SERVICE = 36;
	public static final int ADD_DINGDF_ORDER = 37;
	public static final int GET_ACCOUNT_BALANCE = 38;
	public static final int MODIFY_VISIT_SUCCESS = 39;
	public static final int MODIFY_PSD_SUCCESS = 40;
	public static final int MODIFY_MEMBER_SUCCESS = 41;
	public static final int LOAD_DINGDFORDERS_SUCCESS = 42;
	/**
	 * The order-loading codes follow. Each is compared by exact value like the rest.
	 */
	public static final int LOAD_SEEKORDERS_SUCCESS = 42;
	public static final int UPLOAD_CASE_SUCCESS = 43;
	public static final int GET_DOCTOR_INFO_SUCCESS = 44;
	public static final int LOAD_SEEK_ORDER_SUCCESS = 45;
	public static final int LOAD_DINGDF_ORDER_SUCCESS = 46;
	public static final int GET_KBZS_ORDER_NUMBER_SUCCESS = 47;
	public static final int SET_KBZX_ORDER_FLAG_SUCCESS = 48;
	public static final int SET_YYJH_ORDER_FLAG_SUCCESS = 49;
	public static final int GET_USER_INFO_BASE_SUCCESS = 50;
	public static final int CHECK_USER_EXIST_SUCCESS = 51;
	public static final int GET_ACCOMPANY_LEVELS_SUCCESS = 52;
	public static final int GET_QT_TOKEN_SUCCESS = 53;
	public static final int GET_QT_ORDER_TOKEN_SUCCESS = 54;
	public static final int QT_ORDER_RESULT_NOTIFY_SUCCESS = 55;
	public static final int ADD_FEEDBACK_SUCCESS = 56;
	public static final int GET_DOCTOR_HOT_SEARCHS_SUCCESS = 57;
	public static final int CHECK_THIRD_ACCOUNT_SUCCESS = 58;
	public static final int UPLOAD_USER_HEAD_IMAGE = 59;
	public static final int UPDATE_USER_INFO_BASE_SUCCESS = 60;
	
}
