/*
 * Action logging contract with boot, event and tap logs and the user id, plus setters for currency
 * code, level, purchase rank and friend count.
 */
package jp.cyriria.sdk.services.interfaces;

import java.util.HashMap;

public interface IActionLogService {
	void logBoot();
	void logEvent(String name, HashMap<String, String> params);
	void logTap(String name, String target);
	void setUserId(String userId);
	void setCurrencyCode(String currencyCode);
	void setUserLevel(int level);
	void setUserPurchaseRank(String rank);
	void setUserFriendCount(int count);
}
