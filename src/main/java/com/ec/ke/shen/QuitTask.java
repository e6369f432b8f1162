/*
 * Runnable that quitGame posts to the UI thread. When a delegate loads, quitting is handed to it
 * with a QuitCallbackAdapter wrapping this task. Otherwise the task chooses between the exit
 * dialog and an immediate listener.onQuit, based on EPTool.isUseExitBox for the activity.
 */
package com.ec.ke.shen;

import android.app.Activity;

import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.intface.ITargetDelegate;
import com.ec.union.ecu.spg.tool.EPTool;
import com.ec.union.ecu.spg.tool.LogTool;

class QuitTask implements Runnable {
	private static short[] encodedStrings = {-14038, 14169, -22742, -22661, -22657, -22685, -22658,
			-21654, -21653, -21662, -21653, -21655, -21649, -21638, -21653, -6860, -11916, -21714,
			-21633, -21637, -21657, -21638, -2916, 10831, -2476, -8927, 15269, -1441, -15389, -21609,
			-21621, -21621, -21621, -1595, -5903, 13858, -5575, -16052, 10184, -6606, -8306, -18438,
			-18456, -18503, -18499, -18527, -18500};

	private static String decodeString(int n1, int n2, int n3) {
		char[] cArr = new char[n2 - n1];
		for (int i = 0; i < n2 - n1; i++) {
			cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
		}
		return new String(cArr);
	}

	/**
	 * Package-private so that QuitCallbackAdapter can read the activity and listener from the task
	 * it wraps.
	 */
	final Activity activity;
	final IECQuitResultListener listener;

	QuitTask(Activity activity, IECQuitResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		ITargetDelegate delegate = DelegateHolder.loadDelegate(activity);
		if (delegate != null) {
			LogTool.i(decodeString(0, 7, -22774));
			delegate.quit(activity, new QuitCallbackAdapter(this));
		} else {
			LogTool.i(decodeString(7, 22, -21746));
			if (EPTool.isUseExitBox(activity)) {
				LogTool.i(decodeString(22, 33, -21595));
				DelegateFacade.showQuitDialog(activity, listener);
			} else {
				LogTool.i(decodeString(33, 47, -18488));
				// A null listener suppresses only this direct onQuit; the dialog path still shows
				// the dialog.
				if (listener != null) {
					listener.onQuit();
				}
			}
		}
	}

}
