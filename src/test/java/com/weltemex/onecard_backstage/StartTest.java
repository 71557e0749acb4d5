/*
 * Checks that the launcher intent resolves to LoginActivity, that its account, password, captcha
 * fields and login button are shown, and that the captcha code has 4 characters.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.weltemex.onecard_backstage.ui.activity.LoginActivity;
import com.weltemex.onecard_backstage.util.AuthCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensLoginWithCaptcha() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.weltemex.onecard_backstage");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// isShown also requires every parent to be visible.
		for (int id : new int[] { R.id.login_user_name, R.id.login_password, R.id.auth_code, R.id.login_btn }) {
			assertTrue(login.findViewById(id).isShown());
		}
		assertEquals(4, AuthCodeUtil.getInstance().getCode().length());
	}
}
