package com.brabezo.eschool.logic.system;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.brabezo.eanxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void emptyNumberIsRefused() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.index_login_num)).setText("");
		activity.login(null);
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
	}
}
