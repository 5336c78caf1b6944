/*
 * Handler that restarts the ActionRunner carried as obj by a message with code 1, holding its
 * TimerAction only through a weak reference.
 */
package com.sellevo.dr.command;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakHandler extends Handler {

	private final WeakReference weakReference;

	public WeakHandler(TimerAction timerAction) {
		this.weakReference = new WeakReference(timerAction);
	}

	@Override
	public final synchronized void handleMessage(Message message) {
		super.handleMessage(message);
		TimerAction timerAction = (TimerAction) this.weakReference.get();
		// Once the TimerAction is collected every message is dropped, so a late timer message
		// cannot restart its runner through this handler.
		if (timerAction == null || message == null) {
			return;
		}
		switch (message.what) {
		case 1:
			ActionRunner actionRunner = (ActionRunner) message.obj;
			if (actionRunner != null) {
				actionRunner.restart();
			}
			break;
		default:
			break;
		}
	}
}
