package io.produtor.passeioprodutor.helpers;

import io.produtor.passeioprodutor.models.PasseioError;
import io.produtor.passeioprodutor.models.PasseioErrorCode;

/**
 * The outcome of one Lambda call: either the response or the error, never both.
 */
public class LambdaResult<O> {
    private O response;
    private PasseioError error;
    private Exception exception;

    public LambdaResult(O response) {
        this.response = response;
    }

    public LambdaResult(PasseioErrorCode code, String message, Exception exception) {
        this(new PasseioError(code, message), exception);
    }

    public LambdaResult(PasseioError error, Exception exception) {
        this.error = error;
        this.exception = exception;
    }

    public O getResponse() {
        return response;
    }

    public PasseioError getError() {
        return error;
    }
}
