/*
 * Runs a Lambda call off the UI thread and delivers a LambdaResult for success or failure. The
 * subclass's doLambdaInBackground makes the call with the first argument, and its return value or
 * an error becomes the result. A LambdaFunctionException whose details carry a JSON error object
 * yields that PasseioError. Other exceptions, including ones with unreadable details, yield the
 * generic Desconhecido error with the exception attached.
 */
package io.produtor.passeioprodutor.helpers;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.produtor.passeioprodutor.models.LambdaError;
import io.produtor.passeioprodutor.models.PasseioError;
import io.produtor.passeioprodutor.models.PasseioErrorCode;

public abstract class AsyncLambdaTask<I, O> extends AsyncTask<I, Void, LambdaResult<O>> {

    protected abstract O doLambdaInBackground(I input) throws Exception;

    @Override
    protected LambdaResult<O> doInBackground(I... params) {
        try {
            // Only the first argument is used; a call with none throws here and gets the generic
            // error.
            return new LambdaResult<O>(doLambdaInBackground(params[0]));
        } catch (LambdaFunctionException e) {
            e.printStackTrace();

            if (e.getDetails() == null) {
                return new LambdaResult<O>(PasseioErrorCode.Desconhecido,
                        "Erro desconhecido ao buscar informações do usuário", e);
            }
            // The details hold JSON with an inner object escaped as a string. Parsing that string
            // as JSON too makes it one nested object. Example:
            // {"errorMessage":"{\"a\":1}"} becomes {"errorMessage":{"a":1}}. Details that are
            // not such JSON give the unknown error below.
            try {
                JsonObject details = JsonParser.parseString(e.getDetails()).getAsJsonObject();
                JsonElement inner = details.get("errorMessage");
                // Only a string errorMessage is parsed again; one that is already an object is
                // left as it is.
                if (inner != null && inner.isJsonPrimitive())
                    details.add("errorMessage", JsonParser.parseString(inner.getAsString()));
                LambdaError result = (new Gson()).fromJson(details, LambdaError.class);
                PasseioError errorMessage = result.getErrorMessage();

                // A missing errorMessage falls through to the generic error.
                if (errorMessage != null)
                    return new LambdaResult<>(errorMessage, e);
            } catch (RuntimeException parseError) {
                // Covers malformed JSON and details that are not an object, where getAsJsonObject
                // throws.
                parseError.printStackTrace();
            }
            return new LambdaResult<O>(PasseioErrorCode.Desconhecido,
                    "Erro desconhecido ao buscar informações do usuário", e);
        } catch (Exception e) {
            e.printStackTrace();
            return new LambdaResult<O>(PasseioErrorCode.Desconhecido,
                    "Erro desconhecido ao buscar informações do usuário", e);
        }
    }
}
