package li.xue.verify;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects the whole inserted chunk, returning an empty string, when any character is outside the
 * whitelist. Returning null accepts the input unchanged.
 */
final class AllowedCharsFilter implements InputFilter {
    private static short[] encoded = {-12487, -13644};

    AllowedCharsFilter() {
    }

    @Override // android.text.InputFilter
    public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        // A paste is checked character by character. One bad character drops all of it.
        for (int i5 = 0; i5 < charSequence.toString().length(); i5++) {
            if (!EditTextFilters.allowedList.contains(String.valueOf(charSequence.charAt(i5)))) {
                return "";
            }
            // two of the allowed characters are accepted only once 17 characters have been entered
            if (EditTextFilters.editText != null && EditTextFilters.editText.getText().toString().length() < 17 && (decode(0, 1, -12479).equals(String.valueOf(charSequence.charAt(i5))) || decode(1, 2, -13588).equals(String.valueOf(charSequence.charAt(i5))))) {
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
