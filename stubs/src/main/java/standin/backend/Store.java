/*
 * Stand-in: the data behind the app's backend functions (users, events, the events' private keys
 * and the tickets). Read at first use from the JSON files in the folder named by the system
 * property standin.data (default "stubs/data") and kept in memory for the process; changes are
 * never written back. Callers hold the lock on Store.class while they read or change it.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Store {
    private static Store current;

    final JsonArray usuarios;
    final JsonArray eventos;
    final JsonArray chaves;
    final JsonArray ingressos;

    private Store(Path folder) {
        usuarios = read(folder, "usuarios.json", "usuarios");
        eventos = read(folder, "eventos.json", "eventos");
        chaves = read(folder, "chaves.json", "chaves");
        ingressos = read(folder, "ingressos.json", "ingressos");
    }

    static synchronized Store get() {
        if (current == null) {
            current = new Store(Paths.get(System.getProperty("standin.data", "stubs/data")));
        }
        return current;
    }

    /** The first object of the list whose field has the given value, or null. */
    static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (value.equals(text(item, field))) {
                return item;
            }
        }
        return null;
    }

    /** The field as a string, or null when it is missing or JSON null. */
    static String text(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return (value == null || value.isJsonNull()) ? null : value.getAsString();
    }

    private static JsonArray read(Path folder, String file, String key) {
        Path path = folder.resolve(file);
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(key);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path.toAbsolutePath(), e);
        }
    }
}
