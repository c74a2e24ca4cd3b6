/*
 * Persists the queue of conversion requests in the app's shared preferences and starts the request
 * service. saveRequests flattens each request into index-prefixed keys such as 0_TAG_FILE_NAME and
 * stores them together with a count. loadRequests reads the count and the same keys back. Both
 * directions map quality, format and request type through EnumNames. Callers append to the list
 * returned by loadRequests, pass it to saveRequests, then call ensureServiceRunning.
 */
package app.convert;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.io.ApiLevelCheck;
import app.io.PrefsHelper;
import app.json.JsonBundle;

import grant.amr.to.mp3.server.RequestService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ConvertRequests
{

	/**
	 * Looks through the running services for one whose class name matches RequestService. It
	 * starts RequestService as a foreground service only when no match is found.
	 */
	public static void ensureServiceRunning(Context context)
	{
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean running = false;
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (RequestService.class.getName().equals(service.service.getClassName())) {
				running = true;
				break;
			}
		}
		if (!running) {
			Intent serviceIntent = new Intent(context, RequestService.class);
			ContextCompat.startForegroundService(context, serviceIntent);
		}
	}

	/**
	 * Rebuilds requests for indexes 0 up to the stored count minus 1; with no stored JSON the
	 * result is empty. Requests can be filtered out, so the list may be shorter than the count.
	 */
	public static ArrayList<ConvertRequest> loadRequests(Context context)
	{
		ArrayList<ConvertRequest> requests = new ArrayList<>();
		String data = PrefsHelper.getStringPref(context, "TAG_REQUESTS");
		int size = PrefsHelper.getIntPref(context, "TAG_REQUESTS_SIZE");
		if (data != null) {
			JsonBundle json = new JsonBundle(data);
			// The stored count drives the loop: a count of 2 reads only the 0_ and 1_ keys, and
			// any keys beyond that are ignored.
			for(int i = 0; i < size; i++) {
				ConvertRequest request = new ConvertRequest();
				request.fileName = json.get(i + "_TAG_FILE_NAME").asString();
				request.cutStart = json.get(new StringBuilder().append(i).append("_TAG_CUT_START").toString()).asString();
				request.cutEnd = json.get(i + "_TAG_CUT_END").asString();
				request.sourcePaths = json.get(i + "_TAG_SRC_FILE_PATHS").asString();
				request.destinationPaths = json.get(i + "_TAG_DESTINATION_FILE_PATHS").asString();
				request.bitrates = json.get(i + "_TAG_BITRATES").asString();
				request.sampleRates = json.get(i + "_TAG_SAMPLE_RATES").asString();
				request.channels = json.get(i + "_TAG_AUDIO_CHANNELS").asString();
				// Format, quality and request type are stored by name and mapped back to their int
				// codes here.
				request.extensions = EnumNames.formatCode(json.get(i + "_TAG_EXTENSIONS").asString());
				request.quality = EnumNames.qualityCode(json.get(i + "_TAG_QUALITY").asString());
				request.requestType = EnumNames.requestTypeCode(json.get(i + "_TAG_REQUEST_TYPES").asString());
				// Type 2 requests are kept only when their source field contains the ##@@##
				// marker. On legacy API levels other requests are kept only if their source file
				// exists; on newer levels they are all kept.
				if (request.requestType == 2) {
					if (request.sourcePaths.contains("##@@##")) {
						requests.add(request);
					}
				} else if (ApiLevelCheck.isLegacyApi()) {
					// drop requests whose source file no longer exists
					if (new File(request.sourcePaths).exists()) {
						requests.add(request);
					}
				} else if (!ApiLevelCheck.isLegacyApi()) {
					requests.add(request);
				}
			}
		}
		return requests;
	}

	/**
	 * Writes the count and one flat key/value list with keys and values alternating, in the
	 * order loadRequests reads them back.
	 */
	public static void saveRequests(Context context, ArrayList<ConvertRequest> requests)
	{
		// Each request adds eleven key/value pairs, which is twenty-two entries. Index 0 fills
		// entries 0 to 21 and index 1 starts at 22.
		ArrayList<String> pairs = new ArrayList<>();
		for(int i = 0; i < requests.size(); i++) {
			pairs.add(new StringBuilder().append(i).append("_TAG_FILE_NAME").toString());
			pairs.add(requests.get(i).fileName);
			pairs.add(i + "_TAG_CUT_START");
			pairs.add(requests.get(i).cutStart);
			pairs.add(i + "_TAG_CUT_END");
			pairs.add(requests.get(i).cutEnd);
			pairs.add(i + "_TAG_SRC_FILE_PATHS");
			pairs.add(requests.get(i).sourcePaths);
			pairs.add(i + "_TAG_DESTINATION_FILE_PATHS");
			pairs.add(requests.get(i).destinationPaths);
			pairs.add(i + "_TAG_BITRATES");
			pairs.add(requests.get(i).bitrates);
			pairs.add(i + "_TAG_SAMPLE_RATES");
			pairs.add(requests.get(i).sampleRates);
			pairs.add(i + "_TAG_AUDIO_CHANNELS");
			pairs.add(requests.get(i).channels);
			pairs.add(i + "_TAG_QUALITY");
			pairs.add(EnumNames.qualityName(requests.get(i).quality));
			pairs.add(i + "_TAG_EXTENSIONS");
			pairs.add(EnumNames.formatName(requests.get(i).extensions));
			pairs.add(i + "_TAG_REQUEST_TYPES");
			pairs.add(EnumNames.requestTypeName(requests.get(i).requestType));
		}
		// The list is copied into an array of exactly its size before it is turned into JSON.
		String[] arrOfStr = new String[pairs.size()];
		JSONObject jsonObject = JsonBundle.toJsonObject(pairs.toArray(arrOfStr));
		// The count and the JSON go in one edit, written only once the JSON is built, so they are
		// stored together or not at all.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putInt("TAG_REQUESTS_SIZE", requests.size())
				.putString("TAG_REQUESTS", new JsonBundle(jsonObject.toString()).toString())
				.apply();
	}
}
