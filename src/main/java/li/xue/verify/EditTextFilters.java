/*
 * Holds the input rules for one EditText: an 18-character limit plus AllowedCharsFilter, which
 * checks each character against allowedList and reads the stored editText to count what is already
 * entered. Because editText is static, the latest call to createFilters or setEditText decides
 * which field that count reads.
 */
package li.xue.verify;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

public class EditTextFilters {
    static EditText editText;
    private static short[] encoded = {7827, 798, 4063, 388, 3152, 1125, 10967, 1991, 2160, 2580, 6791, 11186};
    /**
     * Each entry decodes a one-element slice, so every allowed value is a single character.
     */
    static final String[] allowed = {decode(0, 1, 7842), decode(1, 2, 812), decode(2, 3, 4076), decode(3, 4, 432),
            decode(4, 5, 3173), decode(5, 6, 1107), decode(6, 7, 10976), decode(7, 8, 2047), decode(8, 9, 2121),
            decode(9, 10, 2596), decode(10, 11, 6911), decode(11, 12, 11242)};
    /**
     * Fixed-size list view over allowed, used for the per-character contains check.
     */
    static final List<String> allowedList = Arrays.asList(allowed);
    static InputFilter filter = new AllowedCharsFilter();

    /**
     * The length filter is listed first, so input is cut to 18 characters before the
     * allowed-character check sees it.
     */
    public static InputFilter[] createFilters(EditText editText) {
        setEditText(editText);
        return new InputFilter[]{new InputFilter.LengthFilter(18), filter};
    }

    public static void setEditText(EditText editText) {
        EditTextFilters.editText = editText;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
