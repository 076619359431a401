package jp.cyriria.sdk.activities;

/**
 * The web view opened by WebViewService.openAsDialog; it can always be closed.
 */
public class WebViewDialogActivity extends WebViewActivity {
}
