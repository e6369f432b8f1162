/*
 * Adapts the delegate's quit result for a QuitTask. A cancel goes straight to the task's listener.
 * A quit either opens the exit dialog through DelegateFacade.showQuitDialog, when
 * EPTool.isUseExitBox allows it for the task's activity, or calls the listener's onQuit directly.
 */
package com.ec.ke.shen;

import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.tool.EPTool;
import com.ec.union.ecu.spg.tool.LogTool;

class QuitCallbackAdapter implements IECQuitResultListener {
	private static short[] encodedStrings = {28463, -28324, 21209, 27783, 289, 289, 289, -2567, 2954, 3033,
			-13789, -25609, -25609, -25609, -12076, 3591, -11748, -1687, 8173, -8681, -6229, -28708, -28733,
			-28733, -28733, -15983, -12123, 3702, -11667, -1768, 8092, -8602, -6182, -28755, -28740, -28691,
			-28695, -28683, -28696};

	private static String decodeString(int n1, int n2, int n3) {
		char[] cArr = new char[n2 - n1];
		for (int i = 0; i < n2 - n1; i++) {
			cArr[i] = (char) (encodedStrings[n1 + i] ^ n3);
		}
		return new String(cArr);
	}

	final QuitTask quitTask;

	QuitCallbackAdapter(QuitTask quitTask) {
		this.quitTask = quitTask;
	}

	@Override
	public void onCancel() {
		LogTool.i(decodeString(0, 7, 271));
		IECQuitResultListener iECQuitResultListener = quitTask.listener;
		if (iECQuitResultListener != null) {
			iECQuitResultListener.onCancel();
		}
	}

	@Override
	public void onQuit() {
		LogTool.i(decodeString(7, 14, -25639));
		// Same choice QuitTask makes when no delegate loads, so the exit-dialog setting applies
		// whether or not a delegate handled the quit.
		if (EPTool.isUseExitBox(quitTask.activity)) {
			LogTool.i(decodeString(14, 25, -28691));
			DelegateFacade.showQuitDialog(quitTask.activity, quitTask.listener);
		} else {
			LogTool.i(decodeString(25, 39, -28772));
			IECQuitResultListener iECQuitResultListener = quitTask.listener;
			if (iECQuitResultListener != null) {
				iECQuitResultListener.onQuit();
			}
		}
	}

}
