/*
 * Runs the account screens under Robolectric against the stub server. Each test types into fields
 * and taps buttons by their labels. It then checks the toast shown, the next activity started, the
 * values saved through SPUtil, and the server's users, tokens and SMS codes. The helpers logsIn,
 * changePhone, shows and field hold the repeated steps. logsIn first clears earlier activity
 * starts and toasts, so its answer depends only on its own tap.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import hbsi.yfzx.smartvodapp.act.EditPhoneActivity;
import hbsi.yfzx.smartvodapp.act.EditPwdActivity;
import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.act.MainMenuActivity;
import hbsi.yfzx.smartvodapp.act.MineActivity;
import hbsi.yfzx.smartvodapp.act.RegisterActivity;
import hbsi.yfzx.smartvodapp.act.ResetPwdActivity;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;

/** The account jobs: log in, register, reset and change the password, change the phone number. */
public class AccountTest extends ScreenTest {

	@Test
	public void loginChecksTheFieldsInOrder() throws Exception {
		// With both fields empty, the user name is checked first. The password toast appears only
		// after a name is typed.
		LoginActivity a = open(LoginActivity.class);
		tap(a, "登录");
		waitForToast(R.string.usersNameNull);
		type(a, R.id.et_loginNum, "13800000001");
		tap(a, "登录");
		waitForToast(R.string.usersPwdNull);
	}

	@Test
	public void aRegisteredUserLogsIn() throws Exception {
		// The user exists only on the server. A login must save its id and a token that the server
		// maps back to that id.
		State.User u = server.addUser("13800000001", "secret1");
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.et_loginNum, "13800000001");
		type(a, R.id.et_loginPwd, "secret1");
		tap(a, "登录");
		Intent next = waitForStart(a);
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(u.id, SPUtil.getLong(SysParam.USERID));
		// The saved token must be one the server issued for this user: server.tokens maps it to
		// u.id.
		assertEquals(u.id, (long) server.tokens.get(SPUtil.getString(SysParam.TOKEN)));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		server.addUser("13800000001", "secret1");
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.et_loginNum, "13800000001");
		type(a, R.id.et_loginPwd, "secret2");
		tap(a, "登录");
		// The server's refusal text is shown as the toast, and no next screen is started.
		waitForToast("用户名或密码错误");
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}

	@Test
	public void theUpdateCheckDownloadsOnlyANewerVersionAndDropsAnUnsignedFile() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		// Reads the private remoteVersionCode by reflection. At the server's starting version 1,
		// no install prompt may appear.
		waitUntil(() -> (int) field(a, "remoteVersionCode") == 1);
		assertFalse(ShadowToast.showedToast("请安装最新的版本"));
		// Raising the server's version to 2 makes the next login screen download. That download
		// must end with 下载失败, a closed progress dialog whose max was set, and no .apk named after
		// SysParam.TITLE in external storage.
		server.androidVersionCode = 2;
		open(LoginActivity.class);
		waitForToast("下载失败");
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.getMax() > 0 && !d.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), SysParam.TITLE + ".apk").exists());
	}

	@Test
	public void registerChecksTheFormInOrder() throws Exception {
		// Each shows call taps and reads the latest toast. The order shown is: empty phone, short
		// first password, short second password, unequal passwords, bad phone format, empty code,
		// box not ticked.
		RegisterActivity a = open(RegisterActivity.class);
		shows(a, "注册", R.string.reg_phone_is_null);
		// A ten-digit number passes the empty check here. It is refused later by reg_phone_is_no,
		// after the password checks.
		type(a, R.id.et_regNum, "1380000000");
		shows(a, "注册", R.string.user_pwd_short1);
		type(a, R.id.et_regPwd, "secret1");
		shows(a, "注册", R.string.user_pwd_short2);
		type(a, R.id.et_regPwd2, "secret2");
		shows(a, "注册", R.string.user_pwd_no_equal);
		type(a, R.id.et_regPwd2, "secret1");
		shows(a, "注册", R.string.reg_phone_is_no);
		type(a, R.id.et_regNum, "13800000001");
		shows(a, "注册", R.string.reg_code_is_null);
		// No code was requested in this test. So even with the box ticked, the server answers
		// 验证码错误 and creates no user.
		type(a, R.id.et_regCode, "000000");
		shows(a, "注册", R.string.reg_code_is_agree);
		((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
		tap(a, "注册");
		waitForToast("验证码错误");
		assertNull(server.userByName("13800000001"));
	}

	@Test
	public void aUserRegistersWithTheSentCodeAndLogsIn() throws Exception {
		RegisterActivity a = open(RegisterActivity.class);
		RadioButton rb1 = a.findViewById(R.id.rb1), rb2 = a.findViewById(R.id.rb2);
		int green = a.getResources().getColor(R.color.bt_green);
		// rb1 starts green. Clicking rb2 turns rb2 green and rb1 black.
		assertEquals(green, rb1.getCurrentTextColor());
		rb2.performClick();
		assertEquals(green, rb2.getCurrentTextColor());
		assertEquals(Color.BLACK, rb1.getCurrentTextColor());
		shows(a, "获取验证码", R.string.reg_phone_is_null);
		// 12800000001 has eleven digits yet is refused, so the phone check is not only about
		// length.
		type(a, R.id.et_regNum, "12800000001");
		shows(a, "获取验证码", R.string.reg_phone_is_no);
		type(a, R.id.et_regNum, "13800000001");
		tap(a, "获取验证码");
		waitForToast(R.string.codeSuccess);
		Button b = a.findViewById(R.id.btn_getCode);
		// After a code is sent, the button is disabled and its text ends in 秒, the form
		// TimeCountUtil.onTick writes.
		assertTrue(!b.isEnabled() && b.getText().toString().endsWith("秒"));
		type(a, R.id.et_regPwd, "secret1");
		type(a, R.id.et_regPwd2, "secret1");
		type(a, R.id.et_regCode, server.smsCodes.get("13800000001"));
		((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
		tap(a, "注册");
		waitForToast(R.string.regSuccess);
		assertTrue(a.isFinishing());
		// The server stores a new registration with user type 02. A fresh login then proves the
		// password was saved.
		assertEquals("02", server.userByName("13800000001").userType);
		assertTrue(logsIn("13800000001", "secret1"));
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		server.addUser("13800000001", "oldpwd1");
		ResetPwdActivity a = open(ResetPwdActivity.class);
		type(a, R.id.et_resetNum, "13800000001");
		tap(a, "获取验证码");
		waitForToast(R.string.codeSuccess);
		type(a, R.id.et_resetCode, server.smsCodes.get("13800000001"));
		type(a, R.id.et_resetPwd, "newpwd1");
		type(a, R.id.et_resetPwd2, "newpwd1");
		// Every touchable Button whose text is 重置密码 is clicked directly.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof Button && "重置密码".contentEquals(((Button) v).getText())) v.performClick();
		waitForToast(R.string.resetSuccess);
		assertTrue(a.isFinishing());
		assertTrue(logsIn("13800000001", "newpwd1"));
		assertFalse(logsIn("13800000001", "oldpwd1"));
	}

	@Test
	public void changingThePasswordNeedsTheCodeAndTheOldPassword() throws Exception {
		State.User u = signedIn("13800000001");
		EditPwdActivity a = open(EditPwdActivity.class);
		// The phone field is filled from the signed-in user before the form is used.
		waitUntil(() -> text(a, R.id.et_editPhone).equals("13800000001"));
		type(a, R.id.et_pwdOld, "wrong12");
		type(a, R.id.et_pwdNew, "newpwd1");
		type(a, R.id.et_pwdNew2, "newpwd1");
		type(a, R.id.et_editCode, "000000");
		// With no code requested yet, any typed code gives reg_code_is_error. After a request, a
		// different code gives reg_code_is_equal instead.
		shows(a, "确认修改", R.string.reg_code_is_error);
		tap(a, "获取验证码");
		waitForToast(R.string.codeSuccess);
		String code = server.smsCodes.get("13800000001");
		// Picks a code that cannot equal the sent one: 000001 if the sent code is 000000,
		// otherwise 000000.
		type(a, R.id.et_editCode, code.equals("000000") ? "000001" : "000000");
		shows(a, "确认修改", R.string.reg_code_is_equal);
		type(a, R.id.et_editCode, code);
		tap(a, "确认修改");
		// The old password wrong12 is refused with pwd201. The server password stays 123456, the
		// one signedIn gives.
		waitForToast(R.string.pwd201);
		assertEquals("123456", u.password);
		type(a, R.id.et_pwdOld, "123456");
		tap(a, "确认修改");
		waitForToast(R.string.edit_success);
		// A successful change sends the user to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertNull(server.smsCodes.get("13800000001")); // the server took the code
		assertTrue(logsIn("13800000001", "newpwd1"));
	}

	@Test
	public void changingThePhoneRefusesAnotherUsersNumber() throws Exception {
		State.User u = signedIn("13800000001");
		server.addUser("13800000002", "secret2");
		// Another user's number is refused with phone401, and the signed-in user's mobile stays
		// unchanged.
		changePhone("13800000002");
		waitForToast(R.string.phone401);
		assertEquals("13800000001", u.mobile);
		// A free number succeeds and the screen closes. The new number then logs in with the
		// unchanged password 123456.
		EditPhoneActivity a = changePhone("13800000003");
		waitForToast(R.string.edit_Phone_success);
		assertTrue(a.isFinishing());
		assertNull(server.smsCodes.get("13800000003")); // the server took the code
		assertTrue(logsIn("13800000003", "123456"));
	}

	@Test
	public void anUnknownTokenOpensLogin() throws Exception {
		// The server does not know this token, so the phone screen must send the user to login.
		SPUtil.putString(SysParam.TOKEN, "unknown");
		EditPhoneActivity a = open(EditPhoneActivity.class);
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
	}

	private EditPhoneActivity changePhone(String mobile) throws Exception {
		// Reaches the phone screen through Mine, using the intent that Mine started.
		MineActivity mine = open(MineActivity.class);
		tap(mine, "修改手机号");
		EditPhoneActivity a = open(EditPhoneActivity.class, waitForStart(mine));
		waitUntil(() -> text(a, R.id.et_old_phone).equals("13800000001"));
		type(a, R.id.et_new_phone, mobile);
		tap(a, "获取验证码");
		// The private field code starts as an empty string. It must end up holding exactly the
		// code the server recorded for the new number.
		waitUntil(() -> !"".equals(field(a, "code")));
		assertEquals(server.smsCodes.get(mobile), field(a, "code"));
		type(a, R.id.et_code, server.smsCodes.get(mobile));
		tap(a, "确认修改");
		return a;
	}

	private boolean logsIn(String name, String pwd) throws Exception {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.et_loginNum, name);
		type(a, R.id.et_loginPwd, pwd);
		while (shadowOf(a).getNextStartedActivity() != null) ;
		ShadowToast.reset();
		tap(a, "登录");
		// peekNextStartedActivity leaves the start in the queue, so the return line can read it
		// again.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.showedToast("用户名或密码错误"));
		return shadowOf(a).peekNextStartedActivity() != null;
	}

	private void shows(Activity a, String label, int toast) {
		tap(a, label);
		// Runs the click's posted work on the main looper. This only suits checks that need no
		// server answer, since the toast is read at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * getDeclaredField looks only at the runtime class. The field must be declared on the activity
	 * itself, not on a superclass.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
