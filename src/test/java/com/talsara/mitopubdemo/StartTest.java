package com.talsara.mitopubdemo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startsWithTheLoginDialog() {
		assertTrue(shown(R.id.login_SignInButton));
	}
}
