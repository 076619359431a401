package jp.cyriria.sdk.unity.services;

/**
 * A unit of work that Service.callInThread runs on its looper thread.
 */
public interface ServiceCommand {
    void execute();
}
