package jp.cyriria.unity.plugin;

/**
 * Told by CustomActivity when the back key is pressed.
 */
public interface OnClickBackKeyListener {
    void OnClickBackKey();
}
