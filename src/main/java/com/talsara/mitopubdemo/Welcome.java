/*
 * Builds the welcome view and runs a background thread that ticks about once a second while stop
 * is false. Each tick posts to the UI thread, where every registered WelcomeCallBack receives the
 * current time and the date text is refreshed. The thread starts in the constructor and runs until
 * KillThread.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class Welcome
{
    private MainActivity mainActivity;

    private View mainView;

    private TextView welcomeMessageTextView;
    private TextView welcomeDateTimeTextView;

    private boolean stop = false;

    private ArrayList<WelcomeCallBack> welcomeCallBack;

    protected Thread thread = new Thread()
    {
        private long sleepTime = 1000;
        private int previousMins = -1;

        public void run()
        {
            // An interrupt from KillThread wakes the sleep; the exception is printed and the loop
            // then sees stop and ends.
            while (!stop)
            {
                UpdateTime();

                try
                {
                    sleep(sleepTime);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    public Welcome(MainActivity activity)
    {
        mainActivity = activity;

        mainView = mainActivity.getLayoutInflater().inflate(R.layout.welcome, null);

        welcomeMessageTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.welcome_WelcomeMessage), mainActivity.futuraLTMediumTypeFace);

        welcomeDateTimeTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.welcome_DateTime), mainActivity.futuraLTBookTypeFace);

        welcomeCallBack = new ArrayList<WelcomeCallBack>();

        stop = false;

        thread.start();
    }

    /**
     * Adds to the list rather than replacing, so a callback added twice is called twice per tick.
     */
    public void SetCallBack(WelcomeCallBack callBack)
    {
        welcomeCallBack.add(callBack);
    }

    public void SetWelcomeMessage(String message)
    {
        // The message is shown in upper case.
        welcomeMessageTextView.setText(message.toUpperCase());
    }

    public void UpdateTime()
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                for (WelcomeCallBack callBack : welcomeCallBack)
                {
                    callBack.UpdateTime(Calendar.getInstance().getTime());
                }

                // 12-hour time with seconds and an AM/PM marker; the time is read again here, so
                // it can differ slightly from the value the callbacks got.
                welcomeDateTimeTextView.setText(Utilities.FormatDate(Calendar.getInstance().getTime(), "dd MMM yyyy, EEEE, hh:mm:ssa"));
            }
        });
    }

    public void KillThread()
    {
        // Acts only while the thread is alive, and the field is set to null afterwards.
        if(thread.isAlive())
        {
            stop = true;
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Removes the view from its current parent so it can be added to another container, since a
     * view can have only one parent.
     */
    public void DeAttach()
    {
        ViewGroup parent = (ViewGroup)mainView.getParent();
        if(parent != null)
        {
            parent.removeView(mainView);
        }
    }

    public View GetView()
    {
        return mainView;
    }
}
