/*
 * Adapts an OkHttp callback into typed success, error and exception handlers by parsing the
 * response body as JSON with Gson. A subclass fixes the success type R and the error type E, and
 * both are read reflectively when the object is constructed. Successful responses go to onSuccess
 * and codes of 400 and above go to onError. Transport failures, and any throwable raised during
 * parsing or inside the handlers, go to onException.
 */
package webservice;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseCallback<R, E> implements Callback {

    // Resolved from the type arguments given by the concrete subclass
    private Type successType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    /**
     * getGenericSuperclass carries these type arguments only when the instance's class directly
     * extends ResponseCallback with concrete types, as an anonymous subclass does. Otherwise the
     * cast or the index fails during construction.
     */
    private Type errorType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];

    protected ResponseCallback() {
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody responseBody = response.body();
            // A null body ends handling silently, and none of the three handlers is called.
            if (responseBody == null) {
                return;
            }
            if (response.isSuccessful()) {
                onSuccess(call, new com.google.gson.Gson().fromJson(responseBody.string(), successType));
            } else if (response.code() >= 400) {
                onError(call, new com.google.gson.Gson().fromJson(responseBody.string(), errorType));
            }
        } catch (Throwable e) {
            // onSuccess and onError run inside this try, so an exception thrown by either one is
            // also routed to onException.
            e.printStackTrace();
            onException(call, e);
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        onException(call, e);
    }

    public abstract void onSuccess(Call call, R response);

    public abstract void onError(Call call, E errorResponse);

    public abstract void onException(Call call, Throwable e);
}
