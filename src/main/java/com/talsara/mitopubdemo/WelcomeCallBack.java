/*
 * Receives the current time from Welcome once per tick on the UI thread.
 */
package com.talsara.mitopubdemo;

import java.util.Date;

public interface WelcomeCallBack
{
    void UpdateTime(Date date);
}
