/*
 * Fetches the product catalogue with a GET to /v1/products and turns the JSON reply into a list of
 * Product models. The typed search overload wraps the caller's ListHttpResponseHandler in an
 * anonymous CustomJsonHttpResponseHandler and delegates to the raw overload. The raw overload
 * sends the request through the injected client.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.Map;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class ProductService {

    /**
     * Filled in by AndroidAnnotations with a HttpClient; every request from this singleton service
     * goes through this one instance.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void search(final CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/products";

        // The catalogue takes no query parameters or extra headers, so both maps go to the client
        // as null rather than empty.
        Map<String, String> parameters = null;
        Map<String, String> headers = null;

        // リクエスト
        this.client.get(null, path, parameters, headers, responseHandler);
    }

    public void search(final ListHttpResponseHandler<Product> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The whole response object feeds ModelList. A parse error, or an exception
                    // thrown by the caller's own onSuccess, is caught and reported as a failure
                    // with code 20003.
                    ModelList<Product> models = new ModelList<Product>(Product.class, response);
                    responseHandler.onSuccess(models);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(20003, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // A top-level JSON array is rejected, because the list is only built from an
                // object here.
                responseHandler.onFailure(new SYError(20003, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.search(internalHandler);
    }

}
