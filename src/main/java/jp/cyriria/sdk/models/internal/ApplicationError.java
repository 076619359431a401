/*
 * Integer error codes in a final class that holds only constants, grouped by range: 2000x for
 * service, method, parameter and model problems; 101xx, 10005 and 10405 for lookup, authorization,
 * age verification, SNS token and store transaction cases; and 21xxx for loading, product,
 * configuration and in-app billing failures. Any of them can be given to SYError as its nonzero
 * code.
 */
package jp.cyriria.sdk.models.internal;

public final class ApplicationError
{
    public static final int METHOD_NOT_FOUND = 20001;
    public static final int SERVICE_NOT_FOUND = 20000;
    public static final int INVALID_PARAMETER = 20002;
    public static final int INVALID_MODEL = 20003;

    public static final int NOT_FOUND = 10100;
    public static final int NOT_AUTHORIZED = 10103;
    public static final int NOT_AGE_VERIFIED = 10104;
    public static final int INVALID_SNS_ACCESS_TOKEN = 10005;
    public static final int CANNOT_APPLICABLE_STORE_TRANSACTION = 10405;

    public static final int NOT_LOADED_YET = 21000;
    public static final int INVALID_PRODUCT = 21001;
    public static final int PLATFORM_CONFIG_ERROR = 21002;
    public static final int IAB_SETUP_ERROR = 21201;
	public static final int QUERY_INVENTORY_ERROR = 21202;
    public static final int PURCHASE_FLOW_ERROR = 21203;
    public static final int IAP_INIT_ERROR = 21204;
    public static final int IAP_PAYMENT_ERROR = 21205;
}
