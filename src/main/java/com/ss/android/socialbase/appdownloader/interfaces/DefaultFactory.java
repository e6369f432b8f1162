/*
 * Default AppInfoCallback: it reports itself enabled, never intercepts package changes, and
 * returns null from createDialog, so callers must cope with having no dialog builder.
 */
package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.Context;

public class DefaultFactory implements AppInfoCallback{
	@Override
	public boolean isEnabled(){
		return true;	
	}
	
	public boolean isPackageChangeIntercepted(){
		return false;	
    }

	@Override
	public DialogBuilder createDialog(Context context)
	{
		return null;
	}
}
