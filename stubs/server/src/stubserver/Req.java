package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/** The _request JSON of a call, read leniently (numbers may come as strings and back). */
class Req {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject o;

    Req(JsonObject o) { this.o = o == null ? new JsonObject() : o; }

    boolean has(String key) { return o.has(key) && !o.get(key).isJsonNull(); }

    String str(String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    int num(String key, int def) {
        String s = str(key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            throw new ApiError(5580, "not a number: " + key);
        }
    }

    double dbl(String key) {
        String s = str(key);
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            throw new ApiError(5580, "not a number: " + key);
        }
    }

    boolean bool(String key) {
        String s = str(key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    /** The non-empty strings of a JSON array (null elements, as the app sends them, are skipped). */
    List<String> list(String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) {
                if (x != null && !x.isJsonNull() && !x.getAsString().trim().isEmpty()) list.add(x.getAsString().trim());
            }
        }
        return list;
    }

    JsonObject obj(String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * A date bound "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when absent or blank (" 00:00:00"
     * counts as blank), which means open.
     */
    LocalDateTime date(String key, boolean end) {
        String s = str(key);
        if (s == null || s.trim().length() < 10) return null;
        s = s.trim();
        try {
            if (s.length() == 10) {
                LocalDate d = LocalDate.parse(s);
                return end ? d.atTime(LocalTime.MAX) : d.atStartOfDay();
            }
            return LocalDateTime.parse(s, DATE);
        } catch (DateTimeParseException ex) {
            throw new ApiError(5580, "bad date in " + key + ": " + s);
        }
    }
}
