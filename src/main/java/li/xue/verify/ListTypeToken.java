package li.xue.verify;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a JSON array read as a list of plain objects.
 */
class ListTypeToken extends TypeToken<List<Object>> {
}
