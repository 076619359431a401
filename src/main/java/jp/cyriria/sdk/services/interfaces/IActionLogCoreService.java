/*
 * Contract for logging boot, named events with parameters, and taps, and for setting the user id.
 */
package jp.cyriria.sdk.services.interfaces;

import java.util.HashMap;

public interface IActionLogCoreService {
	void logBoot();
	void logEvent(String name, HashMap<String, String> params);
	void logTap(String name, String target);
	void setUserId(String userId);
}
