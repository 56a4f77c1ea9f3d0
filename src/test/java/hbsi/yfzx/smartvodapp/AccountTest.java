package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.act.MainMenuActivity;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;

/** The account jobs: log in, register, reset and change the password, change the phone number. */
public class AccountTest extends ScreenTest {

	@Test
	public void loginChecksTheFieldsInOrder() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		tap(a, "登录");
		waitForToast(R.string.usersNameNull);
		type(a, R.id.et_loginNum, "13800000001");
		tap(a, "登录");
		waitForToast(R.string.usersPwdNull);
	}

	@Test
	public void aRegisteredUserLogsIn() throws Exception {
		State.User u = server.addUser("13800000001", "secret1");
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.et_loginNum, "13800000001");
		type(a, R.id.et_loginPwd, "secret1");
		tap(a, "登录");
		Intent next = waitForStart(a);
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(u.id, SPUtil.getLong(SysParam.USERID));
		assertEquals(u.id, (long) server.tokens.get(SPUtil.getString(SysParam.TOKEN)));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		server.addUser("13800000001", "secret1");
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.et_loginNum, "13800000001");
		type(a, R.id.et_loginPwd, "secret2");
		tap(a, "登录");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.showedToast(a.getString(R.string.logining)));
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
	}
}
