/*
 * Runs one payment request off the main thread. The constructor gets an executor for this task's
 * request type from PayTaskFactory, and doInBackground passes the function code and string
 * arguments to it. onPostExecute then hands the PayResult to the callback on the main thread.
 * Handlers report progress through publishMessage, which updates the optional loading dialog.
 */
package com.bramelio.plugin.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.core.task.factory.PayTaskFactory;
import com.bramelio.plugin.core.task.factory.executor.PayTaskExecutor;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.request.callback.RequestCallback;
import com.bramelio.plugin.view.LoadingDialog;

public final class PayRequestTask extends AsyncTask {
	private RequestCallback listener = null;
	/**
	 * Package-visible so ProgressRunnable can set the dialog's message. When null, no dialog is
	 * shown or updated.
	 */
	LoadingDialog view = null;
	private PayTaskExecutor executor = null;
	private RequestType requestType;
	private FunCode funCode;

	public PayRequestTask(RequestCallback listener, RequestType requestType, FunCode funCode, LoadingDialog view) {
		this.listener = listener;
		this.requestType = requestType;
		this.funCode = funCode;
		this.view = view;
		executor = PayTaskFactory.create(this, requestType);
	}

	public final void publishMessage(String message) {
		publishProgress(new String[] { message });
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Because the task is a raw AsyncTask, callers must pass an actual String[] to execute. An
		// Object[] built by varargs would fail this cast.
		String[] args = (String[]) params;
		return this.executor.execute(funCode, args);
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		PayResult result = (PayResult) resultObject;
		super.onPostExecute(result);
		// Results still marked UNKNOWN_FUNCODE are stamped with this task's request type and
		// function code.
		if (result.funCode == FunCode.UNKNOWN_FUNCODE) {
			result.requestType = this.requestType;
			result.funCode = this.funCode;
		}
		this.listener.onTaskResult(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (this.view != null) {
			if (!this.view.isShowing()) {
				this.view.show();
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
		String[] messages = (String[]) params;
		if (this.view != null) {
			// This method already runs on the main thread; posting just defers setMessage to a
			// later pass of the loop.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			ProgressRunnable runnable = new ProgressRunnable(this, messages);
			mainHandler.post(runnable);
		}
		super.onProgressUpdate(messages);
	}
}
