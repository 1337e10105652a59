package io.produtor.passeioprodutor.models;

/**
 * An error from the server side or from the app: its category and a message for the user.
 */
public class PasseioError {
    PasseioErrorCode code;
    String message;

    public PasseioError(PasseioErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public PasseioErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
