/*
 * Holds one top message's activity and views; a single main-looper handler, shared by all
 * instances, passes their messages to TopMessageCallback.
 */
package com.obdadex.roxs2.view.topdialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import app.handler.TopMessageCallback;

public final class TopMessage {
	public Activity activity;
	public ViewGroup decorView;
	public MessageLayout messageLayout;
	public boolean showing = false;

	public final static Handler handler;

	static {
		handler = new Handler(Looper.getMainLooper(), new TopMessageCallback());
	}

	public enum DURATION {
		SHORT, MEDIUM, LONG, LONG_LONG
	}
}
