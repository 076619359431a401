package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Singleton that Platform hands the shared event bus.
 */
@EBean(scope = Scope.Singleton)
public class IndicatorService extends Service {
}
