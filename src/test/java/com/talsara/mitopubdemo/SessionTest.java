package com.talsara.mitopubdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionTest extends AppTest {
	@Test
	public void cashierLogsInToTheTableList() throws Exception {
		login("cashier", "cashier123");
		waitUntil("table list", () -> activity.currentScreen == MainActivity.SCREEN.TABLELIST);
	}
}
