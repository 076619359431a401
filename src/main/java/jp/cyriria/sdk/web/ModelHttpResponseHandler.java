package jp.cyriria.sdk.web;

import jp.cyriria.sdk.models.SYError;

/**
 * Receives a reply already read into a model, or the error.
 */
public abstract class ModelHttpResponseHandler<T> {

    public abstract void onSuccess(T model);

    public abstract void onFailure(SYError error);
}
