/*
 * Extends CountDownTimer so that, when the countdown set in the constructor finishes, the stored
 * url goes to an optional listener; ticks do nothing. The url and listener can be given at
 * construction or later through setData, and nothing runs until start() is called.
 */
package com.fenvemex.skybo.utils;

import android.os.CountDownTimer;

public class MyCountDown extends CountDownTimer
{
    private onFinishListener listener;
    private String url;

    public MyCountDown(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

    public void setData(String url, onFinishListener listener)
    {
        this.url = url;
        this.listener = listener;
    }

    public void setData(String url)
    {
        this.url = url;
    }

    public String getLoadingUrl()
    {
        return url;
    }

    public MyCountDown(String url, onFinishListener listener, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.url = url;
        this.listener = listener;
    }

    public MyCountDown(onFinishListener listener, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onFinish()
    {
        // With no listener, finishing has no effect; the url passed may be null if it was never
        // set.
        if (null != listener)
        {
            listener.onFinish(url);
        }
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    public static interface onFinishListener
    {
        void onFinish(String url);
    }

}
