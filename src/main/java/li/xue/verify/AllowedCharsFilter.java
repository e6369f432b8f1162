/*
 * Rejects inserted text unless each character is in EditTextFilters.allowedList. It also holds
 * back two particular characters until the field already has 17 characters. The count comes from
 * the EditText stored by EditTextFilters.setEditText, so createFilters must run first for that
 * rule to apply.
 */
package li.xue.verify;

import android.text.InputFilter;
import android.text.Spanned;

final class AllowedCharsFilter implements InputFilter {
    private static short[] encoded = {-12487, -13644};

    AllowedCharsFilter() {
    }

    @Override // android.text.InputFilter
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the whole inserted chunk, not just the failing character; for
        // example, pasting three characters where the second is not allowed inserts nothing.
        // Returning null keeps the input as typed.
        for (int index = 0; index < source.toString().length(); index++) {
            if (!EditTextFilters.allowedList.contains(String.valueOf(source.charAt(index)))) {
                return "";
            }
            // two of the allowed characters are accepted only once 17 characters have been entered
            if (EditTextFilters.editText != null && EditTextFilters.editText.getText().toString().length() < 17 && (decode(0, 1, -12479).equals(String.valueOf(source.charAt(index))) || decode(1, 2, -13588).equals(String.valueOf(source.charAt(index))))) {
                return "";
            }
        }
        return null;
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
