/*
 * Flattens a SnapshotRequest into string form fields. It copies selected properties under fixed
 * field names, such as installId under "installationId", and turns versionCode into decimal text.
 */
package privelio.sdk.android.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import privelio.sdk.android.entities.SnapshotRequest;

public class HttpPostFormUtil {
	public Map<String, String> remapSnapshot(SnapshotRequest report) {
		Map<String, String> finalReport = new HashMap<String, String>();
		finalReport.put("userEmail", report.getUserEmail());
		finalReport.put("userComment", report.getUserComment());
		finalReport.put("reportId", report.getReportId());
		finalReport.put("installationId", report.getInstallId());
		finalReport.put("packageId", report.getPackageId());
		finalReport.put("userCrashDate", report.getUserCrashDate());
		finalReport.put("versionCode", Integer.toString(report.getVersionCode()));
		finalReport.put("versionName", report.getVersionName());
		finalReport.put("deviceId", report.getDeviceId());
		// Holds the whole report as Gson JSON, so the receiver also gets the fields not copied
		// above.
		finalReport.put("rawData", new Gson().toJson(report));

		return finalReport;
	}
}
