/*
 * Settings screen built from R.xml.settings that also lists apps fetched as JSON from a
 * configurable server. onCreate starts FetchAppsListTask, which downloads and parses the list off
 * the UI thread and builds one IconPreferenceScreen per entry, with its own background icon
 * download. Each built item is handed to the UI thread and added to the "targetCategory" group.
 * Clicking an item opens its market details page. onCreate also sets up a Prm ad and starts
 * GManager, and onRestart repeats the ad call.
 */
package com.torvefen.livewallpaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import com.pridalia.GManager;
import com.torvefen.livewallpaper.hugefierybird.R;
import com.nbasdg.bbaas761209.Prm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Assigned in onCreate; onRestart calls it only when non-null.
	 */
	Prm adManager = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		addPreferencesFromResource(R.xml.settings);

		// Paired with the unregister in onDestroy; the callback itself does nothing.
		getPreferenceManager().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		
		// Runs in the background, so the screen shows first and fetched items appear one by one.
		new FetchAppsListTask().execute();

		adManager = new Prm(this, null, true);
		if (adManager != null)
			adManager.run360Ad(this, 0, false, null);		

		GManager.start(getApplicationContext());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (adManager != null)
			adManager.run360Ad(this, 0, false, null);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	/**
	 * Reads the whole response in 1024-char chunks using the platform default charset; the finally
	 * block closes the reader even when reading throws.
	 */
	private static String readUrl(String urlString) throws Exception {
		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			StringBuffer buffer = new StringBuffer();
			int read;
			char[] chars = new char[1024];
			while ((read = reader.read(chars)) != -1)
				buffer.append(chars, 0, read);

			return buffer.toString();
		} finally {
			if (reader != null)
				reader.close();
		}
	}	
	
	private String server() {
		// Base URL from the "apps_server" preference, with a built-in fallback; callers append
		// paths starting with "/", so it must have no trailing slash.
		return getPreferenceManager().getSharedPreferences().getString("apps_server", "http://203.0.113.77");
	}

	private JSONArray fetchAppsList() throws Exception {
		String url = server() + "/api/apps.php";
		// Expects {"apps":[{"app":{"title","desc","id","package"}}, ...]}; a missing key throws
		// and ends the fetch.
		JSONObject json = new JSONObject(readUrl(url));
		return json.getJSONArray("apps");
	}	
	
	/**
	 * doInBackground builds items off the UI thread; publishProgress passes each one to
	 * onProgressUpdate, which runs on the UI thread.
	 */
	private class FetchAppsListTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params) {
			try {
				JSONArray jarray = fetchAppsList();
				if (jarray != null) {
					// An exception on any entry stops the loop; items already published stay on
					// screen.
					for (int i = 0; i < jarray.length(); i++) {
						IconPreferenceScreen item = new IconPreferenceScreen(getApplicationContext(), null);
						JSONObject appObj = jarray.getJSONObject(i).getJSONObject("app");
						item.setTitle(appObj.getString("title"));
						item.setSummary(appObj.getString("desc"));
						String id = appObj.getString("id");
						// For id "42" the icon URL is server() + "/images/42.png"; each item
						// starts its own download.
						setImageAsync(item, server() + "/images/" + id + ".png");
						// Final so the click listener below can capture it.
						final String packageName = appObj.getString("package");
						item.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
								startActivity(intent);
								return true;
							}							
						});
						// One item per call, so onProgressUpdate reads only items[0].
						publishProgress(item);
					}
				}		
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... items) {
			// The "targetCategory" key must exist in R.xml.settings; otherwise findPreference
			// returns null and the add throws.
			PreferenceCategory targetCategory = (PreferenceCategory)findPreference("targetCategory"); 
			targetCategory.addPreference((Preference)items[0]);
		}
	}		
		
	
	/**
	 * Downloads the icon in the background, then on the UI thread sets it and redraws any visible
	 * row for this item, since that row may already be drawn without an icon.
	 */
	public void setImageAsync(final IconPreferenceScreen item, final String imageUrl) {

	    AsyncTask<String, Integer, Drawable> newTask = new AsyncTask<String, Integer, Drawable>() {

	        @Override
	        protected void onPreExecute() {

	        }

	        @Override
	        protected Drawable doInBackground(String... strings) {
	        	return loadFromInternet(imageUrl);
	        }

            @SuppressLint("NewApi") @Override
	        protected void onPostExecute(Drawable result) {
	            if (result != null) {
		        	item.setIcon(result);           
		        	ListView list = getListView();
		    	    // Child indexes count from the first visible row, so child i maps to adapter
		    	    // position first + i: with first visible 5, child 2 is position 7.
		    	    for (int i = 0; i < list.getChildCount(); i++) {
		    	    	if (list.getItemAtPosition(list.getFirstVisiblePosition() + i).equals(item)) {
		    	        	list.getChildAt(i).invalidate();
		    	    	}
		    	    }            	    	
	            }
	        }
	    };

	    newTask.execute();
	}   

	private Drawable loadFromInternet(String url)
	{
		Drawable drawable = null;
		try {
			// The stream is closed right after decoding; URL or IO errors return null so
			// onPostExecute leaves the icon unset.
			InputStream is = (InputStream) new URL(url).getContent();	
			Bitmap src = BitmapFactory.decodeStream(is);
			is.close();
			drawable = new BitmapDrawable(getResources(), src);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return drawable;
	}
}
