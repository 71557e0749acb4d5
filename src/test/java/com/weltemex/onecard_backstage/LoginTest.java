/*
 * Tests the login screen: its field checks, the values it stores, a refused password, logout, and
 * a session that is taken over by another login. Each test drives LoginActivity or a MainActivity
 * from Harness.login, and then checks the toast, the next started activity, and whether the screen
 * finishes.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weltemex.onecard_backstage.ui.activity.LoginActivity;
import com.weltemex.onecard_backstage.ui.activity.MainActivity;
import com.weltemex.onecard_backstage.util.AuthCodeUtil;
import com.weltemex.onecard_backstage.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

	@Test
	public void loginStoresTheDoctorAndOpensTheList() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the account is checked first; the password message appears only
		// once an account is typed.
		click(login, R.id.login_btn);
		assertEquals("请输入账号", toast());
		type(login, R.id.login_user_name, "zhangwei");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_password, "123456");
		// The captcha message appears without a click, so the code is checked while it is typed.
		type(login, R.id.auth_code, "####");
		assertEquals("您输入的图形验证码不正确", toast());
		// A lowercased code is accepted, so the captcha comparison ignores case.
		type(login, R.id.auth_code, AuthCodeUtil.getInstance().getCode().toLowerCase());
		click(login, R.id.login_btn);
		Intent next = next(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertEquals("zhangwei", PreferenceUtils.getString(login, "userAccount"));
		assertEquals("张伟", PreferenceUtils.getString(login, "doctorName"));
		assertEquals("1001", PreferenceUtils.getString(login, "operatorId"));
		assertEquals("13800000001", PreferenceUtils.getString(login, "contact"));
		assertFalse(PreferenceUtils.getString(login, "token").isEmpty());
		// The password is read back as an empty string while the token is not empty, so no
		// password is kept in preferences.
		assertEquals("", PreferenceUtils.getString(login, "password"));

		// A new login screen prefills the account saved by the previous login.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangwei", ((TextView) again.findViewById(R.id.login_user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, "zhangwei");
		type(login, R.id.login_password, "654321");
		type(login, R.id.auth_code, AuthCodeUtil.getInstance().getCode());
		click(login, R.id.login_btn);
		// The refusal comes back asynchronously, so the test waits for its toast before checking
		// that nothing moved on.
		waitFor(() -> toast().equals("账号或密码错误"));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutReturnsToLogin() {
		MainActivity main = login("zhangwei", "123456");
		click(main, R.id.right_txt);
		Intent next = next(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登出成功", toast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void sessionTakenOverElsewhereEndsEveryScreenOnce() {
		MainActivity main = login("zhangwei", "123456");
		// A second login for operator 1001 on the server ends the session this MainActivity holds.
		server.login("1001");
		int toasts = ShadowToast.shownToastCount();
		// Two clicks send two requests that are both refused for the ended session. Only one toast
		// and one return to LoginActivity may follow, and the count and the empty queue after
		// drain check that the second refusal adds neither.
		click(main, R.id.right_txt);
		click(main, R.id.right_txt);
		Intent next = next(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("您的账号已在其他地方登陆", toast());
		assertTrue(main.isFinishing());
		drain();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
