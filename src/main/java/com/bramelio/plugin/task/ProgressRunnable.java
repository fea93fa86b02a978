/*
 * When posted, sets the task's dialog text to the first message only.
 */
package com.bramelio.plugin.task;

final class ProgressRunnable implements Runnable {
	final PayRequestTask task;
	private final String[] messages;

	ProgressRunnable(PayRequestTask task, String[] messages) {
		this.task = task;
		this.messages = messages;
	}

	@Override
	public final void run() {
		this.task.view.setMessage(this.messages[0]);
	}
}
