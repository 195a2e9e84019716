/*
 * Reads the "extensions" array of a reply and records each entry whose "right" is 1 as a (number,
 * name) pair on the PBX. Other entries and malformed ones are skipped without stopping the loop. A
 * reply without the array returns false and records nothing.
 */
package com.obvivex.tksuite.pbx.classic;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoadExtensionsHandler extends ClassicResponseHandler {

	private ClassicPBX pbx;
	
	public RequestLoadExtensionsHandler(ClassicPBX pbx) {
		this.pbx = pbx;
	}

	private void processExtensionEntry(JSONObject jsonExtensionEntry) {
		try {
			int right = jsonExtensionEntry.getInt("right");

			// Only right == 1 is kept, e.g. right 0 or 2 is ignored. Number and name are read only
			// for entries that are kept.
			if(right == 1) {
				int number = jsonExtensionEntry.getInt("number");
				String name = jsonExtensionEntry.getString("name");
				pbx.addExtension(new Pair<Integer, String>(number, name));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void processExtensionEntries(JSONArray extensionsEntries) {
		for(int i = 0; i < extensionsEntries.length(); i++) {
			
			try {
				JSONObject extensionEntryJSON = extensionsEntries.getJSONObject(i);
				processExtensionEntry(extensionEntryJSON);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public boolean success(JSONObject result) {
		try {
			JSONArray extensionEntries = result.getJSONArray("extensions");
			processExtensionEntries(extensionEntries);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

}
