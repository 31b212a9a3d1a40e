/*
 * Walks the person center screens against the live server: registration and login, the center's
 * data and logout, the avatar upload, personal data, password change, credit exchange, sign-ins,
 * favourites and the more screen. The helpers center, data and type hold the shared steps, and
 * PersonService is called directly to set up server state or to check what a screen saved. Several
 * tests point Global.address at a broken or silent server for one step and restore it in finally,
 * so a failed assertion cannot leave later requests misdirected. Tests that need a clean account
 * use TestUtil.newUser, passing [0] where a service takes an id and [1] where login takes a name.
 */
package com.android.changshu.client.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.MediaStand;
import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.FileCache;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
	/**
	 * Used to read and change server state directly, apart from the screens.
	 */
	PersonService service = new PersonService();

	/** Logs in (password 123456) and walks from the home screen to the person center. */
	static IndexPersonCenterActivity center(String user) throws Exception {
		TestUtil.login(user, "123456");
		// The login comes first; without it the person center button leads to LoginActivity, as
		// registerThenLogIn relies on.
		return TestUtil.section(R.id.btn_personcenter, IndexPersonCenterActivity.class);
	}

	/** Opens the personal data from the center and waits until its data has arrived (its progress dialog
	 * is no sign: another screen's late answer may close it first). */
	static PersonDataActivity data(IndexPersonCenterActivity pc) throws Exception {
		pc.findViewById(R.id.btn_persondata).performClick();
		PersonDataActivity data = TestUtil.open(pc, PersonDataActivity.class);
		// secretlevel is filled only when the data arrives, so a non-empty value marks the load as
		// done.
		TestUtil.waitFor(() -> !data.secretlevel.isEmpty());
		return data;
	}

	/**
	 * Sets the text of the EditText with the given id on the given screen.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Registering refuses an empty phone, mismatched passwords, a code not asked for and a wrong one,
	 * reports failed requests, then succeeds with the code the server sent; the new account logs in
	 * and returns to the person center.
	 */
	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = TestUtil.section(R.id.btn_personcenter, LoginActivity.class);
		login.findViewById(R.id.btn_login_register).performClick();
		final RegisterActivity reg = TestUtil.open(login, RegisterActivity.class);
		// Nine digits from the clock make the nickname, password and phone unique per run, e.g.
		// 1712345678901 % 1000000000 gives 345678901, so the phone is 15345678901 with 11 digits.
		String n = String.format("%09d", System.currentTimeMillis() % 1000000000L);
		type(reg, R.id.et_register_nickname, "r" + n);
		type(reg, R.id.et_register_password, "pw" + n);
		// The confirmation deliberately differs, yet the first refusal is for the empty phone, so
		// the phone is checked before the passwords.
		type(reg, R.id.et_register_confirmpassword, "pw");
		reg.findViewById(R.id.btn_register_register).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_phone, "15" + n);
		reg.findViewById(R.id.btn_register_register).performClick();
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_confirmpassword, "pw" + n);
		reg.findViewById(R.id.btn_register_register).performClick();
		// With the passwords matching, a code that was never requested is refused.
		assertEquals("验证码输入不正确！", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.btn_yzm).performClick();
		// The code the server sent appears in tv_yzm; six characters mean it has arrived.
		TestUtil.waitFor(() -> TestUtil.text(reg, R.id.tv_yzm).length() == 6);
		type(reg, R.id.et_register_yzm, "x");
		reg.findViewById(R.id.btn_register_register).performClick();
		assertEquals("验证码输入不正确！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_yzm, TestUtil.text(reg, R.id.tv_yzm));
		String address = Global.address;
		// The trailing x breaks every server URL, so both the code request and the registration
		// fail until the address is restored.
		Global.address += "x"; // requests fail
		try {
			reg.findViewById(R.id.btn_yzm).performClick();
			TestUtil.toast("获取验证码错误");
			reg.findViewById(R.id.btn_register_register).performClick();
			TestUtil.toast("请求失败");
		} finally {
			Global.address = address;
		}
		// With the address back and the shown code typed, registration succeeds and opens the
		// login screen.
		reg.findViewById(R.id.btn_register_register).performClick();

		login = TestUtil.open(reg, LoginActivity.class);
		String server = Global.address;
		Global.address += "x"; // the login request fails: the screen says so and stays
		try {
			TestUtil.login(login, "r" + n, "pw" + n);
			TestUtil.toast("用户名或密码错误，如果还没注册，请先尝试注册！");
		} finally {
			Global.address = server;
		}
		TestUtil.login(login, "r" + n, "pw" + n);
		IndexPersonCenterActivity pc = TestUtil.open(login, IndexPersonCenterActivity.class);
		// The center opened after the login must show the new nickname.
		assertEquals("r" + n, TestUtil.text(pc, R.id.tv_name));
	}

	/**
	 * The person center shows the name, the server's credits and the adverts, and its worker ends;
	 * logging out clears the login.
	 */
	@Test
	public void centerShowsUserAndLogsOut() throws Exception {
		TestUtil.login("test1", "123456");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Set<Thread> before = TestUtil.threads();
		home.findViewById(R.id.btn_personcenter).performClick();
		final IndexPersonCenterActivity pc = TestUtil.open(home, IndexPersonCenterActivity.class);
		assertEquals("test1", TestUtil.text(pc, R.id.tv_name));
		// The expected credits come straight from the server for uid "1", the uid test1 has in
		// these tests.
		final String credits = service.getMy("1").get("creditsTotal").toString();
		TestUtil.waitFor(() -> TestUtil.text(pc, R.id.person_score).equals("积分：" + credits));
		TestUtil.noLoopSince(before);
		// The first advert row of the center.
		assertEquals("尚湖踏青游", TestUtil.text((ListView) pc.findViewById(R.id.lv_person_action), 0, R.id.item_actionname));
		pc.findViewById(R.id.btn_logout).performClick();
		TestUtil.started(pc, IndexActivity.class);
		// Logging out must remove uid from the "data" preferences.
		assertNull(pc.getSharedPreferences("data", 0).getString("uid", null));
	}

	/** The avatar opens the picture choice (backing out changes nothing); a photo, cropped, becomes the
	 * new avatar; the upload does not hold up the screen, and a failed one is reported. */
	@Test
	public void photoBecomesAvatar() throws Exception {
		String[] u = TestUtil.newUser();
		IndexPersonCenterActivity pc = center(u[1]);
		pc.findViewById(R.id.img_touxiang).performClick();
		// Item 0 of the picture choice starts a pick for a result of type image/jpeg.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals("image/jpeg", pick.getType());
		// A cancelled pick must start nothing, so the next started activity found is the crop.
		shadowOf(pc).receiveResult(pick, Activity.RESULT_CANCELED, null);
		File photo = new File(pc.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 200 by 150 JPEG in the cache directory serves as the picked photo.
		Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		MediaStand.install(); // the gallery the screen saves its copy into
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The same photo, decoded, is later handed back as the crop result.
		Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
		// The center's own loads must finish first (score longer than its prefix, advert rows
		// present), so none of them runs against the silent server below.
		TestUtil.waitFor(() -> TestUtil.text(pc, R.id.person_score).length() > 3 && TestUtil.rows((ListView) pc.findViewById(R.id.lv_person_action)) > 0);
		String address = Global.address;
		try (ServerSocket mute = new ServerSocket(0)) { // a server that never answers
			Global.address = "http://127.0.0.1:" + mute.getLocalPort() + "/";
			long t = System.currentTimeMillis();
			shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			// The result must return within five seconds, so the upload runs off the main thread.
			assertTrue(System.currentTimeMillis() - t < 5000);
			// Closing the socket makes the pending upload fail, which brings the failure toast.
			mute.close();
			TestUtil.toast("上传头像失败");
		} finally {
			Global.address = address;
		}
		// With the address restored, the same crop succeeds and the new avatar URL is saved in
		// preferences.
		shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		SharedPreferences spf = pc.getSharedPreferences("data", 0);
		TestUtil.waitFor(() -> spf.getString("avatar", "").startsWith("http://img.example/upload/"));
		// The saved avatar must equal the one the server returns on login.
		assertEquals(spf.getString("avatar", ""), service.Login(u[1], "123456", "1002", "", "").get("avatar"));
	}

	/** Personal data saved (gender, birth year, nickname) is read back; a wrong year is refused. */
	@Test
	public void personDataIsSavedAndReadBack() throws Exception {
		String[] u = TestUtil.newUser();
		IndexPersonCenterActivity pc = center(u[1]);
		PersonDataActivity data = data(pc);
		data.findViewById(R.id.lin_sex).performClick();
		// Item 1 of the gender choice is saved as gender "2" and shown as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(data, R.id.username, "小王");
		// Birth year 1800 must be refused with a save failure.
		type(data, R.id.data_age, "1800");
		data.findViewById(R.id.data_save).performClick();
		TestUtil.toast("保存失败");
		type(data, R.id.data_age, "1992");
		data.findViewById(R.id.data_save).performClick();
		// A successful save finishes the screen.
		TestUtil.waitFor(data::isFinishing);
		SharedPreferences spf = data.getSharedPreferences("data", 0);
		assertEquals("2", spf.getString("gender", null));
		assertEquals("1992", spf.getString("birthyear", null));

		// A fresh data screen reads the saved values back from the server.
		data = data(pc);
		assertEquals("女", TestUtil.text(data, R.id.tv_sex));
		assertEquals("1992", TestUtil.text(data, R.id.data_age));
		assertEquals("小王", TestUtil.text(data, R.id.username));
	}

	/** From the personal data, a wrong old password is refused and a right one changes the login. */
	@Test
	public void passwordChange() throws Exception {
		String[] u = TestUtil.newUser();
		IndexPersonCenterActivity pc = center(u[1]);
		pc.findViewById(R.id.btn_persondata).performClick();
		PersonDataActivity data = TestUtil.open(pc, PersonDataActivity.class);
		data.findViewById(R.id.lin_pwd).performClick();
		UpdatePwdActivity pwd = TestUtil.open(data, UpdatePwdActivity.class);
		type(pwd, R.id.et_oldpwd, "654321");
		type(pwd, R.id.et_newpwd, "abcdef");
		type(pwd, R.id.et_confirmpwd, "abcdef");
		pwd.findViewById(R.id.btn_pwd_save).performClick();
		// The old password is checked first, before the new ones are compared.
		assertEquals("原始密码输入不正确！", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_oldpwd, "123456");
		type(pwd, R.id.et_confirmpwd, "abcdeg");
		pwd.findViewById(R.id.btn_pwd_save).performClick();
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_confirmpwd, "abcdef");
		// With matching new passwords, the save finishes the screen.
		pwd.findViewById(R.id.btn_pwd_save).performClick();
		TestUtil.waitFor(pwd::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// Login status is "1" with the new password and "0" with the old one.
		assertEquals("1", service.Login(u[1], "abcdef", "1002", "", "").get("status"));
		assertEquals("0", service.Login(u[1], "123456", "1002", "", "").get("status"));
	}

	/** An exchange lowers the credits; one beyond them is refused. */
	@Test
	public void exchangeLowersCredits() throws Exception {
		String[] u = TestUtil.newUser();
		for (int i = 0; i < 10; i++) // 5 credits a sign-in
			service.Sign(u[0], "签到" + i, "0", "android", "1048");
		IndexPersonCenterActivity pc = center(u[1]);
		Set<Thread> before = TestUtil.threads();
		pc.findViewById(R.id.btn_score).performClick();
		ExchangeListActivity list = TestUtil.open(pc, ExchangeListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_ecxhangelist);
		// Row 1 costs 200, more than the 50 held, so its exchange is refused.
		assertEquals("200", TestUtil.text(lv, 1, R.id.exchange_score));
		TestUtil.noLoopSince(before);
		assertEquals("50", TestUtil.text(list, R.id.myscore));
		lv.performItemClick(TestUtil.row(lv, 1), 1, 0);
		ExchangeDetailActivity detail = TestUtil.open(list, ExchangeDetailActivity.class);
		detail.findViewById(R.id.btn_exchange).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.toast("您的积分不足,无法兑换该商品!");

		// Row 0 costs 50, exactly the credits held, so it succeeds and leaves 0.
		assertEquals("50", TestUtil.text(lv, 0, R.id.exchange_score));
		lv.performItemClick(TestUtil.row(lv, 0), 0, 0);
		detail = TestUtil.open(list, ExchangeDetailActivity.class);
		detail.findViewById(R.id.btn_exchange).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.toast("兑换成功！");
		final ExchangeListActivity again = TestUtil.open(detail, ExchangeListActivity.class);
		TestUtil.text((ListView) again.findViewById(R.id.lv_ecxhangelist), 0, R.id.exchange_score);
		assertEquals("0", TestUtil.text(again, R.id.myscore));
	}

	/** An empty sign-in is refused; a sign-in heads both the list of all and mine. */
	@Test
	public void signInHeadsBothLists() throws Exception {
		IndexPersonCenterActivity pc = center("test1");
		pc.findViewById(R.id.btn_sign).performClick();
		SignListActivity list = TestUtil.open(pc, SignListActivity.class);
		list.findViewById(R.id.btn_signlist_sign).performClick();
		SignActivity sign = TestUtil.open(list, SignActivity.class);
		sign.findViewById(R.id.btn_sign_confirm).performClick();
		TestUtil.toast("签到内容不能为空");
		// The time suffix makes the content unique, so finding it in row 0 proves the new sign-in
		// heads the list.
		String say = "今天打卡" + System.currentTimeMillis();
		type(sign, R.id.et_sign_content, say);
		sign.findViewById(R.id.btn_sign_confirm).performClick();
		SignListActivity old = list;
		list = TestUtil.open(sign, SignListActivity.class);
		// Confirming opens a new list and finishes the old one.
		assertTrue(old.isFinishing());
		ListView lv = (ListView) list.findViewById(R.id.lv_sign);
		assertEquals(say, TestUtil.text(lv, 0, R.id.tv_signlist_message));
		assertEquals("test1", TestUtil.text(lv, 0, R.id.tv_signlist_username));
		final Object all = lv.getAdapter();
		list.findViewById(R.id.btn_mysign).performClick();
		// The "mine" tab swaps in a new adapter; waiting for a different instance marks its load
		// as done.
		TestUtil.waitFor(() -> lv.getAdapter() != all);
		assertEquals(say, TestUtil.text(lv, 0, R.id.tv_signlist_message));
	}

	/** The two favourite tabs list the shop and the post the user holds. */
	@Test
	public void favouritesListShopsAndPosts() throws Exception {
		String[] u = TestUtil.newUser();
		// Both favourites are added straight through the services before login, so the lists must
		// show them on first load.
		assertTrue(new FoodService().CollectionFood(u[0], "102", "1036"));
		assertTrue(new BBSService().CollectionPost(u[0], "502", "1021"));
		IndexPersonCenterActivity pc = center(u[1]);
		pc.findViewById(R.id.btn_collection).performClick();
		MycollectionActivity fav = TestUtil.open(pc, MycollectionActivity.class);
		ListView lv = (ListView) fav.findViewById(R.id.lv_collection);
		assertEquals("老街蕈油面馆", TestUtil.text(lv, 0, R.id.restaurant_title));
		final Object shops = lv.getAdapter();
		fav.findViewById(R.id.btn_postcollection).performClick();
		// As with the sign-ins, a new adapter instance marks the post tab as loaded.
		TestUtil.waitFor(() -> lv.getAdapter() != shops);
		assertEquals("推荐一家好吃的面馆", TestUtil.text(lv, 0, R.id.tv_re_title));
	}

	/** Version check, cache clear, invites by SMS, Weibo and WeChat, and a complaint (an empty one refused). */
	@Test
	public void moreScreen() throws Exception {
		IndexPersonCenterActivity pc = center("test1");
		pc.findViewById(R.id.btn_more).performClick();
		MoreActivity more = TestUtil.open(pc, MoreActivity.class);
		more.findViewById(R.id.rel_new).performClick();
		TestUtil.toast("已经是最新版本！");

		// A file is created where the cache keeps that URL; clearing must delete it and leave its
		// directory empty.
		File cached = new FileCache(more).getFile("http://img.example/x.png");
		new FileOutputStream(cached).close();
		more.findViewById(R.id.rel_clear).performClick();
		assertFalse(cached.exists());
		assertEquals(0, cached.getParentFile().list().length);

		more.findViewById(R.id.rel_share).performClick();
		ForwardActivity fw = TestUtil.open(more, ForwardActivity.class);
		fw.findViewById(R.id.linear_msg).performClick();
		Intent sms = shadowOf(fw).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS invite must carry the user id 1.
		assertTrue(sms.getStringExtra("sms_body").contains("我的用户ID是：1,"));
		fw.findViewById(R.id.linear_sina).performClick();
		ShareToSinaActivity sina = TestUtil.open(fw, ShareToSinaActivity.class);
		sina.findViewById(R.id.weibosdk_btnSend).performClick();
		assertTrue(StatusesAPI.lastStatus.contains("我的用户ID是：1,"));
		assertTrue(sina.isFinishing());
		// Cleared first, so the wait below sees only the request this share sends.
		WXAPIFactory.lastSentReq = null;
		fw.findViewById(R.id.linear_weixin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> WXAPIFactory.lastSentReq != null);
		assertTrue(WXAPIFactory.lastSentReq.message.mediaObject.text.contains("我的用户ID是：1,"));
		// Sending the WeChat invite finishes the forward screen.
		assertTrue(fw.isFinishing());

		more.findViewById(R.id.rel_tousu).performClick();
		TousuActivity tousu = TestUtil.open(more, TousuActivity.class);
		tousu.findViewById(R.id.btn_tousu_confirm).performClick();
		// An empty complaint must be refused.
		assertEquals("投诉内容不能为空！", ShadowToast.getTextOfLatestToast());
		String say = "路灯坏了" + System.currentTimeMillis();
		type(tousu, R.id.et_tousu_content, say);
		tousu.findViewById(R.id.btn_tousu_confirm).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The submitted complaint must appear in the list of posts the server returns.
		assertTrue(new BBSService().queryPostsList("1", "44", "", "", "1061", "5", "1").getList().toString().contains(say));
	}
}
