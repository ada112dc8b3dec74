/*
 * Walks the case screens end to end against the server and a content provider registered under the
 * MediaStore authority. The flows cover describing a case, attaching camera and gallery pictures,
 * saving locally, submitting, editing, and the refusals for empty or logged-out input. The camera
 * helper answers the app's capture intent by writing a small JPEG to the path Gallery recorded for
 * the output URI. Results between screens are handed over explicitly through back. Each submission
 * is checked again on the orders screen.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.DataBaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Cases (看病找谁): KbzsTabsActivity with CaseAddFragment and CasesFragment, CaseEditActivity, the picture screens. */
public class CasesTest extends AppTestBase {

	@Before
	public void gallery() {
		// Gallery receives the app's MediaStore inserts and queries. Its static paths list
		// outlives each test, so it is emptied here.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.paths.clear();
		// External storage is reported as mounted before any screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void saveCase() {
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_save_btn);
		assertEquals("添加病例成功", toast());
		// After a save the pager sits on page 1, where the list shows the new text, and the
		// description field is emptied.
		assertEquals(1, page(tabs));
		assertTrue(texts(tabs.findViewById(R.id.fcases_list_view)).contains("头痛三天"));
		assertEquals("", ((TextView) tabs.findViewById(R.id.fcase_dsp_edit)).getText().toString());
	}

	@Test
	public void submitCase() throws Exception {
		logIn();
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		takePhoto(tabs);
		click(tabs, R.id.fcase_submit_btn);
		waitFor(() -> "上传病例成功".equals(toast()));
		assertEquals(1, page(tabs));
		assertTrue(dialogTexts().contains("我们的工作人员将会在一个工作日内联系您"));
		assertTrue(texts(tabs.findViewById(R.id.fcases_list_view)).contains("头痛三天"));
		assertOrderShows("头痛三天");
	}

	@Test
	public void attachBrowseAndDeletePhotos() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Two files go in DCIM/Camera and one in Pictures, so the picker shows a Camera folder
		// with 2 pictures and a Pictures folder with 1.
		inGallery(new File(camera, "a.jpg"), new File(camera, "b.jpg"), new File(Environment.getExternalStorageDirectory(), "Pictures/c.jpg"));
		KbzsTabsActivity tabs = openCases();
		takePhoto(tabs);
		GridView grid = (GridView) tabs.findViewById(R.id.fcase_image_view);
		// After one photo the grid holds that photo at 0 and the add tile at 1, so this tap hits
		// the add tile.
		grid.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		clickDialogText("从相册中选择");
		PictureMainActivity picker = next(tabs, PictureMainActivity.class);
		GridView pics = (GridView) picker.findViewById(R.id.id_gridView);
		// The picker fills its grid asynchronously, so this polls until both Camera pictures are
		// laid out.
		waitFor(() -> pics.getChildCount() == 2);
		assertTrue(texts(picker).contains("Camera | 2张"));
		folder(picker, 1);
		assertTrue(texts(picker).contains("Pictures | 1张"));
		folder(picker, 0);
		// Both Camera pictures are selected by tapping their image views, and the title button
		// confirms the choice.
		pics.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		pics.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		click(picker, R.id.title_op_image);
		back(tabs, picker);
		// The taken photo, a.jpg, b.jpg and the add tile make 4 items, with b.jpg at 2.
		assertEquals(4, grid.getCount());
		assertEquals(new File(camera, "b.jpg").getPath(), ((UserUpload) grid.getItemAtPosition(2)).getLocalUrl());

		// Position 1 is now a.jpg rather than the add tile, so the tap opens the browser at 2 of
		// 3.
		grid.performItemClick(null, 1, 1);
		PictureBrowseActivity browse = next(tabs, PictureBrowseActivity.class);
		assertTrue(texts(browse).contains("2/3"));
		assertTrue(((ImageView) browse.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// Deleting a.jpg leaves [photo, b.jpg], shown as 2/2. Moving to page 0 and deleting the
		// photo leaves only b.jpg, shown as 1/1.
		click(browse, R.id.id_delete_image);
		assertTrue(texts(browse).contains("2/2"));
		((ViewPager) browse.findViewById(R.id.viewpager)).setCurrentItem(0);
		click(browse, R.id.id_delete_image);
		assertTrue(texts(browse).contains("1/1"));
		browse.onBackPressed();
		back(tabs, browse);
		// From that trace, b.jpg plus the add tile makes 2 items, with b.jpg at 0.
		assertEquals(2, grid.getCount());
		assertEquals(new File(camera, "b.jpg").getPath(), ((UserUpload) grid.getItemAtPosition(0)).getLocalUrl());
	}

	@Test
	public void browseMyCases() throws Exception {
		// my cases of a screen opened before the case was saved: a pull reloads them
		ListView list = (ListView) openCases().findViewById(R.id.fcases_list_view);
		// An empty list already counts 2 adapter items, as emptyCaseRefused also shows, so one
		// saved case brings it to 3.
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "咳嗽");
		takePhoto(tabs);
		click(tabs, R.id.fcase_save_btn);
		assertEquals(2, list.getAdapter().getCount());
		pullDown(list);
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getAdapter().getCount());
		// Child 1 is the first case row; openRow taps the same position.
		View row = list.getChildAt(1);
		// The double space is the label's own trailing space plus the leading space of the
		// separator that texts appends. The date part is yyyy.MM.dd HH:mm.
		assertTrue(texts(row).matches("病情描述:  \\| 咳嗽 \\| \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d \\| "));
		ViewGroup thumbs = (ViewGroup) row.findViewById(R.id.visit_upload_list);
		assertEquals(1, thumbs.getChildCount());
		ImageView thumb = (ImageView) thumbs.getChildAt(0).findViewById(R.id.visit_upload_image);
		// The thumbnail loads off the main thread. A width of 40 matches the 40x30 bitmap that
		// writeImage saves.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void editCase() {
		manyCasesSavedBefore(); // the row is found by its local id, here past 127
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_save_btn);
		CaseEditActivity edit = openRow(tabs);
		assertTrue(texts(edit).contains("头痛三天"));
		type(edit, R.id.case_dsp_edit, "头痛好转");
		// Leaving with unsaved changes asks first. Confirming saves the change, shows the toast
		// and finishes the editor.
		click(edit, R.id.case_back_image);
		assertTrue(dialogTexts().contains("是否保存本次修改?"));
		clickDialogText("确定");
		assertEquals("修改病例成功", toast());
		back(tabs, edit);
		assertTrue(texts(tabs.findViewById(R.id.fcases_list_view)).contains("头痛好转"));
		// Reopening the row shows the new text, so the change is not only in the list row.
		assertTrue(texts(openRow(tabs)).contains("头痛好转"));
	}

	@Test
	public void submitSavedCase() throws Exception {
		logIn();
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "腰痛");
		click(tabs, R.id.fcase_save_btn);
		CaseEditActivity edit = openRow(tabs);
		click(edit, R.id.case_submit_btn);
		waitFor(() -> "上传病例成功".equals(toast()));
		back(tabs, edit);
		assertTrue(dialogTexts().contains("我们的工作人员将会在一个工作日内联系您"));
		assertOrderShows("腰痛");
	}

	@Test
	public void emptyCaseRefused() {
		logIn();
		KbzsTabsActivity tabs = openCases();
		// Waits for the system service reply so the refusals below happen with it already loaded.
		waitFor(() -> CacheDataUtil.getInstance().getKbzsSystemService() != null);
		click(tabs, R.id.fcase_save_btn);
		assertTrue(dialogTexts().contains("病历信息不能空，请填写病历信息"));
		clickDialogText("确定");
		click(tabs, R.id.fcase_submit_btn);
		assertTrue(dialogTexts().contains("病历信息不能空，请填写病历信息"));
		// Nothing moves: the pager stays on page 0 and the list keeps only its 2 baseline items.
		assertEquals(0, page(tabs));
		assertEquals(2, ((ListView) tabs.findViewById(R.id.fcases_list_view)).getAdapter().getCount());
	}

	@Test
	public void submitLoggedOutAsksForLogin() {
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_submit_btn);
		assertTrue(dialogTexts().contains("您尚未登录，请先登录"));
		clickDialogText("确定");
		// Confirming the prompt starts the login screen, and the cases screen stays on page 0.
		next(tabs, LoginActivity.class);
		assertEquals(0, page(tabs));
		click(tabs, R.id.fcase_save_btn);
		CaseEditActivity edit = openRow(tabs);
		click(edit, R.id.case_submit_btn);
		assertTrue(dialogTexts().contains("您尚未登录，请先登录"));
		// A refused submit leaves the editor open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void failedUploadStepStopsWithServerText() {
		logIn();
		// the account is gone on the server since this phone logged in
		CacheDataUtil.getInstance().setCurLineUser(new Gson().fromJson("{\"id\":999}", UserInfoLine.class), false);
		KbzsTabsActivity tabs = openCases();
		waitFor(() -> CacheDataUtil.getInstance().getKbzsSystemService() != null);
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_submit_btn);
		// The server's error text reaches the toast and the typed text is kept. The extra idle and
		// the second toast check show that no later step replaces the message or clears the form.
		waitFor(() -> "用户不存在".equals(toast()));
		ShadowLooper.idleMainLooper();
		assertEquals(0, page(tabs));
		assertEquals("头痛三天", ((TextView) tabs.findViewById(R.id.fcase_dsp_edit)).getText().toString());
		assertEquals("用户不存在", toast());
	}

	@Test
	public void submitWithoutCachedBaseUser() {
		logIn();
		// Only the cached base user is cleared, and the submit must still go through.
		CacheDataUtil.getInstance().setCurBaseUser(null, false);
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_submit_btn);
		waitFor(() -> "上传病例成功".equals(toast()));
		assertOrderShows("头痛三天");
	}

	@Test
	public void failedAnswerAfterLeavingTheCasesIsDropped() {
		// The cases screen must take a failed reply after it is destroyed without throwing.
		answerAfterLeaving(KbzsTabsActivity.class);
	}

	@Test
	public void cameraAnswersAfterTheScreenIsRecreated() throws Exception {
		// Controllers are kept so each screen can be recreated between asking for the camera and
		// receiving its answer.
		ActivityController<KbzsTabsActivity> tabs = Robolectric.buildActivity(KbzsTabsActivity.class).setup();
		type(tabs.get(), R.id.fcase_dsp_edit, "头痛三天");
		click(tabs.get(), R.id.fcase_save_btn);
		ActivityController<CaseEditActivity> edit = Robolectric.buildActivity(CaseEditActivity.class, openRow(tabs.get()).getIntent()).setup();
		// List.of fixes the order: the editor first, then the tabs.
		for (ActivityController<? extends Activity> screen : List.of(edit, tabs)) {
			int grid = screen == tabs ? R.id.fcase_image_view : R.id.case_image_view;
			Intent camera = camera(screen.get(), grid);
			// The result goes to the new instance. A grid count of 2, the picture plus the add
			// tile, shows the recreated screen still knows where the camera wrote.
			screen.recreate();
			shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
			ShadowLooper.idleMainLooper();
			assertEquals(2, ((GridView) screen.get().findViewById(grid)).getCount());
		}
	}

	@Test
	public void cameraPictureWithoutAPathOpensInTheBrowser() throws Exception {
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_save_btn);
		CaseEditActivity edit = openRow(tabs);
		Intent camera = camera(edit, R.id.case_image_view);
		// The result carries a content URI with id 99, which Gallery has no row for. The picture
		// still lands at position 0 and opens in the browser.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
		ShadowLooper.idleMainLooper();
		((GridView) edit.findViewById(R.id.case_image_view)).performItemClick(null, 0, 0);
		next(edit, PictureBrowseActivity.class);
	}

	@Test
	public void editWithoutChangesSavesNothing() {
		KbzsTabsActivity tabs = openCases();
		type(tabs, R.id.fcase_dsp_edit, "头痛三天");
		click(tabs, R.id.fcase_save_btn);
		// Clears the save toast so the count below only sees toasts raised by the editor.
		ShadowToast.reset();
		CaseEditActivity edit = openRow(tabs);
		// Saving without changes keeps the editor open. Back then closes it with no prompt, no
		// toast and a cancelled result.
		click(edit, R.id.case_save_btn);
		assertFalse(edit.isFinishing());
		click(edit, R.id.case_back_image);
		assertTrue(edit.isFinishing());
		assertEquals("", dialogTexts());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	// ---- helpers

	private KbzsTabsActivity openCases() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.module_kbzs_layout);
		return next(main, KbzsTabsActivity.class);
	}

	private static int page(KbzsTabsActivity tabs) {
		return ((ViewPager) tabs.findViewById(R.id.kbzs_viewpager)).getCurrentItem();
	}

	/** Taps the first case in my cases. */
	private static CaseEditActivity openRow(KbzsTabsActivity tabs) {
		ListView list = (ListView) tabs.findViewById(R.id.fcases_list_view);
		ShadowLooper.idleMainLooper();
		// Position 1 is the first case row. The idle first runs pending list updates so the child
		// can be read.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		return next(tabs, CaseEditActivity.class);
	}

	/** The orders screen (看病咨询) lists a consult order for the case. */
	private static void assertOrderShows(String description) {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.module_order_layout);
		OrderTabsActivity orders = next(main, OrderTabsActivity.class);
		// Consult orders come from the server, so this polls until a row shows this description.
		waitFor(() -> texts(orders).contains("病情描述:  | " + description));
	}

	/** Picks a folder from the picker's folder list (bottom bar). */
	private static void folder(PictureMainActivity picker, int position) {
		click(picker, R.id.id_bottom_ly);
		// The folder list opens in a popup window, reached through the application shadow's latest
		// popup.
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) list.findViewById(R.id.id_list_dir)).performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Hands the finished screen's result back to the one that started it. */
	private static void back(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// Delivers the callee's result code and data to the caller's onActivityResult. The request
		// is matched by the intent the callee was started with.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Taps the add tile, picks 拍照, and answers as the camera: the picture is written where the app asked. */
	private static void takePhoto(Activity host) throws Exception {
		// Always uses the cases tab's grid, so host must be the tabs screen.
		Intent camera = camera(host, R.id.fcase_image_view);
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the grid's add tile and picks 拍照; the camera app writes its picture where the app asked. */
	private static Intent camera(Activity host, int gridId) throws Exception {
		GridView grid = (GridView) host.findViewById(gridId);
		// The add tile is the last grid item: position 0 on an empty grid, and 1 after one
		// picture.
		grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
		ShadowLooper.idleMainLooper();
		clickDialogText("拍照");
		Intent camera = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI came from a Gallery insert without a path, so id n maps to paths[n-1],
		// the DCIM/IMG_ file named at that insert. The JPEG is written there as the camera would.
		writeImage(new File(Gallery.paths.get((int) ContentUris.parseId(out) - 1)));
		return camera;
	}

	private static void inGallery(File... files) throws Exception {
		for (File file : files) {
			writeImage(file);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			// Each insert carries a path, so the picker finds the file under its own folder.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	private static void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 40x30 red JPEG; browseMyCases checks the 40 width on the thumbnail.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Local ids above 127 (no longer shared boxed Integers). */
	private static void manyCasesSavedBefore() {
		// Opening and closing once makes sure the database and its tables exist before the raw
		// insert below.
		DataBaseService.getInstance().OpenDb();
		DataBaseService.getInstance().CloseDb();
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserDataBase.db", Context.MODE_PRIVATE, null);
		// With the sequence at 200, SQLite gives the next user_visit_record row id 201, past 127.
		db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('user_visit_record', 200)");
		db.close();
	}

	private static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and then 400, and up at 400, all at x 50 with one timestamp.
		// This is a 390-pixel downward drag on the list.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 50, e[1], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	/** The phone's gallery (MediaStore images): rows with file paths; a row inserted without one is a new camera file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Entry i holds the path of row id i+1. It is static so the test helpers can read it, and
		 * it is cleared before each test.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String path = values.getAsString(MediaStore.Images.Media.DATA);
			// A path-less insert gets DCIM/IMG_n.jpg, with n the row count before the insert. For
			// example, a first row inserted with no path becomes IMG_0 with id 1.
			paths.add(path != null ? path : new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + paths.size() + ".jpg").getPath());
			// Ids start at 1 and equal the list size after the add.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < paths.size(); i++) {
				// The collection URI returns every row, and any other URI returns only the row
				// whose id matches. For example, .../99 matches nothing while fewer than 99 rows
				// exist.
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i + 1) {
					c.addRow(new Object[] { paths.get(i) });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
