/*
 * Front for action logging that forwards boot, tap, event and user id calls to the core service.
 * Unless Tools.callFromUnity() is true, it also reports user level, friend count, purchase rank,
 * purchases and boot to FiveRocks. Tap and custom events go only to the core service, while the
 * user setters and logPurchase go only to FiveRocks.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import io.fiverocks.android.FiveRocks;

import java.util.HashMap;

import jp.cyriria.sdk.services.interfaces.IActionLogCoreService;
import jp.cyriria.sdk.services.interfaces.IActionLogService;
import jp.cyriria.sdk.utilities.Tools;

/**
 * Class implementation of {@link jp.cyriria.sdk.services.interfaces.IActionLogService}
 */
@EBean(scope = Scope.Singleton)
public class ActionLogService implements IActionLogService{
    @Bean(ActionLogCoreService.class)
    IActionLogCoreService coreService;

    /**
     * Defaults to JPY, and logPurchase restores JPY if it was set to null, so
     * setCurrencyCode(null) amounts to JPY.
     */
    private String currencyCode;

    public ActionLogService() {
        currencyCode = "JPY";
    }

    @Override
    public void setUserLevel(int level) {
        if (! Tools.callFromUnity()) {
            FiveRocks.setUserLevel(level);
        }
    }

    @Override
    public void setUserFriendCount(int count) {
        if (! Tools.callFromUnity()) {
            FiveRocks.setUserFriendCount(count);
        }
    }

    @Override
    public void setUserPurchaseRank(String value) {
        if (! Tools.callFromUnity()) {
            // The purchase rank is sent as FiveRocks cohort variable 1.
            FiveRocks.setUserCohortVariable(1, value);
        }
    }

    @Override
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void logPurchase(String productId, double price) {
        if (! Tools.callFromUnity()) {
            if (currencyCode == null) {
                currencyCode = "JPY";
            }
            FiveRocks.trackPurchase(productId, currencyCode, price, null);
        }
    }

    @Override
    public void setUserId(String userId)
    {
        coreService.setUserId(userId);
    }

    @Override
    public void logBoot() {
        // The core call comes first and stores the boot event, posting it when online, before
        // FiveRocks is told.
        coreService.logBoot();
        if (! Tools.callFromUnity()) {
            FiveRocks.trackEvent(null, 0L);
        }
    }

    @Override
    public void logTap(String src, String dst) {
        coreService.logTap(src, dst);
    }

    @Override
    public void logEvent(String type, HashMap<String, String> parameters) {
        coreService.logEvent(type, parameters);
    }

}
