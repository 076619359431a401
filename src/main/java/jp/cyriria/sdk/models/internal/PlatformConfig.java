/*
 * Combines fixed constants with public, mutable per-application settings. The constants are base
 * URLs for development, sandbox and production, plus store names and SDK identity. The settings
 * are ids, keys, endpoint URLs, the store and GCM keys. Nothing here chooses an environment; the
 * instance fields hold whatever values are assigned to them.
 */
package jp.cyriria.sdk.models.internal;

public class PlatformConfig
{
    public static final String DEVELOPMENT_BASE_URL = "http://www-dev.platform.example";
    public static final String DEVELOPMENT_API_BASE_URL = "http://api-dev.platform.example";
    public static final String DEVELOPMENT_COMMUNITY_URL = "http://official.plaza-dev.example";

    public static final String SANDBOX_BASE_URL = "https://www-sb.platform.example";
    public static final String SANDBOX_API_BASE_URL = "https://api-sb.platform.example";
    public static final String SANDBOX_ACTIONLOG_URL = "http://sbapi.actionlog.example";

    public static final String PRODUCTION_BASE_URL = "https://www.platform.example";
    public static final String PRODUCTION_API_BASE_URL = "https://api.platform.example";
    public static final String PRODUCTION_ACTIONLOG_URL = "http://api.actionlog.example";
    public static final String PRODUCTION_COMMUNITY_URL = "http://official.plaza.example";

    public static final String PLATFORM_GOOGLEPLAY = "googleplay";
    public static final String PLATFORM_TSTORE = "tstore";

    public static final String SDK_REVISION = "1.13.0";
    /**
     * Sent as os_name in every action log payload built by ActionLogCoreService.setData.
     */
    public static final String SDK_PLATFORM = "android";

    /**
     * These instance fields are public, unvalidated and null until assigned, so readers must allow
     * for null.
     */
    public String applicationId;
    public String apiKey;
    public String apiBaseUrl;
    public String communityUrl;
    public String bridgeMode;
    public String baseUrl;
    public String actionLogUrl;
    public String actionLogAccessKey;
    public String actionLogSecretAccessKey;

    public String store;
    public String version;
    public String providerId;
    public String customUrlScheme;

    public String googleIABKey;

    public String gcmApiKey;
    public String gcmSenderId;
    public String tstoreAppId;
}
