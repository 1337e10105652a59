/*
 * Stand-in: a Lambda *function* error of the app's backend functions (standin.backend.Functions).
 * It carries the error JSON a Lambda function answers with, e.g.
 * {"errorMessage":"{\"code\":\"RegraNegocio\",\"message\":\"Ingresso já utilizado.\"}","errorType":"Error"}
 */
package standin.backend;

public class FunctionError extends Exception {
    private final String errorJson;

    public FunctionError(String errorJson) {
        super(errorJson);
        this.errorJson = errorJson;
    }

    /**
     * Lambda's error JSON; its errorMessage is a string holding the PasseioError JSON
     * {"code": <PasseioErrorCode name>, "message": <text>}.
     */
    public String getErrorJson() {
        return errorJson;
    }
}
