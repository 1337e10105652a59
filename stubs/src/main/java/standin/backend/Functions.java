/*
 * Stand-in for the app's backend Lambda functions (EventList, TicketCheckIn, TicketCheck,
 * UserUpdate). The Lambda invoker stand-in calls invoke with the function's name and the JSON the
 * app sent; the work is done on the JSON data of Store (the files in the standin.data folder).
 * Errors are thrown as FunctionError holding the error JSON a Lambda function answers with.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class Functions {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Functions() {
    }

    /**
     * Runs the named Lambda function (EventList, TicketCheckIn, TicketCheck, UserUpdate) on the
     * JSON payload the app sent; returns the function's JSON answer.
     */
    public static String invoke(String functionName, String payloadJson) throws FunctionError {
        JsonObject payload = parsePayload(payloadJson);
        synchronized (Store.class) {
            Store store = Store.get();
            if ("EventList".equals(functionName)) {
                return GSON.toJson(eventList(store, payload));
            } else if ("TicketCheckIn".equals(functionName)) {
                return GSON.toJson(ticket(store, payload, true));
            } else if ("TicketCheck".equals(functionName)) {
                return GSON.toJson(ticket(store, payload, false));
            } else if ("UserUpdate".equals(functionName)) {
                return GSON.toJson(userUpdate(store, payload));
            }
            throw error("Desconhecido", "Função desconhecida: " + functionName);
        }
    }

    private static JsonArray eventList(Store store, JsonObject usuario) throws FunctionError {
        String idUsuario = Store.text(usuario, "idUsuario");
        if (idUsuario == null) {
            throw error("Parametro", "Usuário não informado.");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.eventos) {
            if (idUsuario.equals(Store.text(element.getAsJsonObject(), "idUsuario"))) {
                answer.add(element.deepCopy());
            }
        }
        return answer;
    }

    private static JsonObject ticket(Store store, JsonObject valida, boolean checkIn) throws FunctionError {
        String idIngresso = Store.text(valida, "idIngresso");
        if (idIngresso == null || idIngresso.isEmpty()) {
            throw error("Parametro", "Ingresso não informado.");
        }
        JsonObject ingresso = Store.find(store.ingressos, "idIngresso", idIngresso);
        if (ingresso == null) {
            throw error("NaoEncontrado", "Ingresso não encontrado.");
        }
        if (!Store.text(ingresso, "idEvento").equals(Store.text(valida, "idEvento"))) {
            throw error("RegraNegocio", "Ingresso não pertence a este evento.");
        }
        JsonElement used = ingresso.get("inCheckin");
        if (used != null && !used.isJsonNull() && used.getAsBoolean()) {
            throw error("RegraNegocio", "Ingresso já utilizado.");
        }
        if (checkIn) {
            ingresso.addProperty("inCheckin", true);
            ingresso.addProperty("tsCheckin", now());
        }
        return ingresso.deepCopy();
    }

    /**
     * Merges the given fields into the stored user. JSON nulls are not given; neither is a false
     * flag, because the app's Usuario always sends its unset booleans as false (a picture-only
     * update {idUsuario, uriImagem} must keep producer and the other flags).
     */
    private static JsonObject userUpdate(Store store, JsonObject usuario) throws FunctionError {
        String idUsuario = Store.text(usuario, "idUsuario");
        if (idUsuario == null || idUsuario.isEmpty()) {
            throw error("Parametro", "Usuário não informado.");
        }
        JsonObject stored = Store.find(store.usuarios, "idUsuario", idUsuario);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("tsCriacao", now());
            store.usuarios.add(stored);
        }
        for (Map.Entry<String, JsonElement> field : usuario.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonNull() || isFalse(value)) {
                continue;
            }
            stored.add(field.getKey(), value.deepCopy());
        }
        stored.addProperty("tsAtualizacao", now());
        return stored.deepCopy();
    }

    private static boolean isFalse(JsonElement value) {
        if (!value.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() && !primitive.getAsBoolean();
    }

    private static JsonObject parsePayload(String payloadJson) throws FunctionError {
        try {
            JsonElement payload = JsonParser.parseString(payloadJson == null ? "" : payloadJson);
            if (payload.isJsonObject()) {
                return payload.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // Reported below as a parameter error, as for any payload that is not an object.
        }
        throw error("Parametro", "Parâmetros inválidos.");
    }

    private static String now() {
        return ISO_UTC.format(Instant.now());
    }

    /**
     * A function error with Lambda's error JSON: errorMessage is a string holding the PasseioError
     * JSON, which the app (AsyncLambdaTask) parses as JSON in turn.
     */
    private static FunctionError error(String code, String message) {
        JsonObject passeioError = new JsonObject();
        passeioError.addProperty("code", code);
        passeioError.addProperty("message", message);
        JsonObject lambdaError = new JsonObject();
        lambdaError.addProperty("errorMessage", GSON.toJson(passeioError));
        lambdaError.addProperty("errorType", "Error");
        return new FunctionError(GSON.toJson(lambdaError));
    }
}
