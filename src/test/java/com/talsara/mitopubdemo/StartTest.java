package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talsara.mitopubdemo.MainActivity.SCREEN;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startsWithTheLoginDialog() {
		assertTrue(shown(R.id.login_SignInButton));
	}

	/** Every screen the tab bar, sub-bar and in-screen links reach opens for an account that may open it. */
	@Test
	public void everyReachableScreenOpens() throws Exception {
		opens("admin", SCREEN.TABLELIST, SCREEN.CURRENTORDERLIST, SCREEN.INSERTPRODUCT, SCREEN.GLOBALSETTING,
				SCREEN.TRANSACTION, SCREEN.TODAYSALES, SCREEN.INVENTORYREPORT, SCREEN.SALESLIST, SCREEN.SALESREPORT,
				SCREEN.CHART, SCREEN.ATTENDANCELIST, SCREEN.USERACCOUNT, SCREEN.SETTING, SCREEN.EMPLOYEESALARYLIST,
				SCREEN.EMPLOYEESALARYDETAILS, SCREEN.ADDITIONALCOMMISSIONLIST, SCREEN.SALARYTIERLIST, SCREEN.HOME);
		opens("waiter", SCREEN.MARKATTENDANCE, SCREEN.SETTING, SCREEN.HOME);
		opens("kitchen", SCREEN.KITCHENPASTORDERLIST, SCREEN.SETTING, SCREEN.KITCHENCURRENTORDERLIST);
		opens("runner", SCREEN.KITCHENPASTORDERLIST, SCREEN.KITCHENCURRENTORDERLIST);
	}

	private void opens(String user, SCREEN... screens) throws Exception {
		backToLogin();
		login(user, user + "123");
		for (SCREEN s : screens) {
			activity.SetScreen(s);
			Thread.sleep(200); // the screen's requests are answered (by errors, as long as the stand-in lacks them)
			idle();
			assertEquals(user + " " + s, s, activity.currentScreen);
		}
	}
}
