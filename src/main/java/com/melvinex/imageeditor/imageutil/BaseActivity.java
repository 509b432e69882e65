/*
 * Keeps a list of lifecycle listeners and passes the resume, pause and destroy callbacks on to
 * each one. Listeners stay registered until they are removed. The base listener's methods do
 * nothing, so a subclass overrides only the ones it needs.
 */
package com.melvinex.imageeditor.imageutil;

import android.support.v7.app.c;

import java.util.ArrayList;

/**
 * Tells its lifecycle listeners when it is shown, hidden and destroyed.
 */
public class BaseActivity extends c {

	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice.
	 */
	private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

	public void addLifecycleListener(LifecycleListener listener) {
		listeners.add(listener);
	}

	public void removeLifecycleListener(LifecycleListener listener) {
		// Removes only the first occurrence of a listener that was added more than once.
		listeners.remove(listener);
	}

	@Override
	protected void onResume() {
		// The superclass runs first, so listeners see the activity already resumed; the same holds
		// for pause and destroy below.
		super.onResume();
		// copies, since a listener may remove itself while it is called
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
			listener.onShow(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
			listener.onHide(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
			listener.onFinish(this);
		}
	}

	public static class LifecycleListener {

		public void onShow(BaseActivity activity) {
		}

		public void onHide(BaseActivity activity) {
		}

		public void onFinish(BaseActivity activity) {
		}
	}
}
