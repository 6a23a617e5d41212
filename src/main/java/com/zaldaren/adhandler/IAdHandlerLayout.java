/*
 * Lists what a banner container offers the network adapters: adding, pushing or pre-pushing a
 * finished ad view, with or without the network that served it, moving on to the next network, and
 * restarting the rotation. The adapters shown reach it through adHandlerLayoutReference.
 */
package com.zaldaren.adhandler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * A layout the adapters put their ad views into.
 */
public interface IAdHandlerLayout {

	public void rollover();

	public Activity getActivity();

	public void addViewToLayout(ViewGroup subView);

	public void addViewToLayout(ViewGroup subView, Adnetwork adNetwork);

	public void resetRollover();

	public void removePrePushView(View view);

	public void pushSubView(ViewGroup subView, Adnetwork adNetwork);

	public void pushSubView(ViewGroup subView);

	public void prePushSubView(ViewGroup subView, Adnetwork adNetwork);
}
