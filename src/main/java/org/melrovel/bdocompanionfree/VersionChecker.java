/*
 * Fetches the latest version number on a background thread and hands it to a callback on the main
 * thread. The constructor starts the task immediately, so creating an instance is enough.
 * doInBackground reads the whole response from version.php on a server whose base address comes
 * from the system property "bdocompanion.update.server", or from a default. It then parses the
 * response's "version" field. Any network or parse failure yields the version passed to the
 * constructor instead.
 */
package org.melrovel.bdocompanionfree;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class VersionChecker extends AsyncTask<Void, Void, Integer> {
	public interface VersionCallback {
		void onVersionResult(Integer version);
	}
	private VersionCallback callback;
	private int fallbackVersion;
	public VersionChecker(int defaultVersion, VersionCallback callback) {
		super();
		this.fallbackVersion = defaultVersion;
		this.callback = callback;
		// The task runs on construction, and an AsyncTask can execute only once, so each check
		// needs a new instance.
		execute();
	}
	@Override
	protected Integer doInBackground(Void... params) {
		URL url;
		HttpURLConnection urlConnection = null;
		StringBuilder result = new StringBuilder();
		try {
			url = new URL(System.getProperty("bdocompanion.update.server", "https://app.example") + "/bdo/version.php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				// Lines are joined without separators, which still leaves a parseable JSON body.
				result.append(line);
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject jsonResult;
		int latestVersion;
		try {
			jsonResult = new JSONObject(result.toString());
			latestVersion = jsonResult.getInt("version");
		} catch (Exception e) {
			// A failed request leaves the buffer empty, so parsing throws and the fallback version
			// is returned.
			return fallbackVersion;
		}
		return latestVersion;
	}
	@Override
	protected void onPostExecute(Integer result) {
		callback.onVersionResult(result);
	}
}
