package jp.cyriria.sdk.web;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

/**
 * Receives a list reply already read into models, or the error.
 */
public abstract class ListHttpResponseHandler<T extends Model> {

    public abstract void onSuccess(ModelList<T> list);

    public abstract void onFailure(SYError error);
}
