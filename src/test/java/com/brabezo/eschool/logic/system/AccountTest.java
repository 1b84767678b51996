package com.brabezo.eschool.logic.system;

import static org.junit.Assert.assertEquals;

import com.brabezo.eschool.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
	@Test
	public void parentLogsInToTheirTabs() throws Exception {
		HomeTabActivity home = loginAs("13800000001", "123456");
		waitFor(() -> true);
		assertEquals(4, home.getTabHost().getTabWidget().getTabCount());
		assertEquals(HomeMapActivity.class, home.getCurrentActivity().getClass());
	}
}
