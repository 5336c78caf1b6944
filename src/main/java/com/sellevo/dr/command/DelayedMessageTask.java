/*
 * Timer task that, when it fires, posts message code 1 carrying its ActionRunner to the
 * TimerAction's handler, so the runner is dealt with by that handler rather than on the timer
 * thread.
 */
package com.sellevo.dr.command;

import java.util.TimerTask;

final class DelayedMessageTask extends TimerTask {

	private final ActionRunner actionRunner;
	private TimerAction timerAction;

	DelayedMessageTask(TimerAction timerAction, ActionRunner actionRunner) {
		this.timerAction = timerAction;
		this.actionRunner = actionRunner;
	}

	@Override
	public final void run() {
		timerAction.handler.sendMessage(timerAction.handler.obtainMessage(1, actionRunner));
	}
}
