package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

class InternetCheck extends AsyncTask<Void, Void, Boolean> {
	public interface InternetCallback {
		void onInternetResult(boolean connected);
	}
	private InternetCallback callback;
	/**
	 * The task starts as soon as it is constructed, like VersionChecker. An AsyncTask runs only
	 * once, so each check needs a new instance.
	 */
	public InternetCheck(InternetCallback callback) {
		super();
		this.callback = callback;
		execute();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		// getSystemService can return null. The state then counts as disconnected.
		if (connectivityManager != null) {
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
		}
		return activeNetInfo != null && activeNetInfo.isConnected();
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// This runs on the main thread, so the callback may show dialogs.
		callback.onInternetResult(result);
	}
}
