/*
 * Callbacks that UpdateHandler invokes for each stage of the update flow; MainActivity implements
 * them.
 */
package com.android.gwi.healthbase;

import android.os.Message;

public interface VersionListener {
	void onUpdatePrepare(String message);
	
	void onUpdateStart(Message msg);
	
	void onUpdateFinish();
	
	void onUpdateError(String message);
	
	void onUpdateProgress(Message message);
	
	void onUpdateAbort(String message);
}
