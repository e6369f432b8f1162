/*
 * Builds SQL-like statement strings from decoded constant fragments, double-quoted names,
 * comma-separated lists and '?' placeholders. Each build* method starts a StringBuilder with a
 * decoded prefix and appends the quoted name. It then passes the builder to the append* helpers,
 * which write into it and return it for chaining. Names go between double quotes exactly as given,
 * and the statements carry no row values, only one placeholder per listed column.
 */
package com.ss.android.socialbase.downloader.utils;

public class SqlBuilder {

    private static short[] encodedStrings = new short[]{5744, 5752, 7218, 7227, 7245, 7258, 7255, 7246, 7262, 7240, 7227, 7219, 9366, 9367, 9374, 9367, 9350, 9367, 9458, 9364, 9344, 9373, 9375, 9458, 6449, 6470, 6489, 6484, 6467, 6484, 6449, 8421, 8416, 8436, 8433, 8420, 8437, 8336, 6068, 6087, 6097, 6080, 6068, 1330, 1349, 1370, 1367, 1344, 1367, 1330, 3719, 3732, 5458, 5470, 7246, 7244, 9716, 9715, 9710, 9720, 9711, 9705, 9629, 9714, 9711, 9629, 9711, 9720, 9709, 9713, 9724, 9726, 9720, 9629, 9716, 9715, 9705, 9714, 9629, 4073, 4065, 3858, 3867, 3949, 3962, 3959, 3950, 3966, 3944, 3867, 3859, 1625, 1627};

    public static StringBuilder appendQuotedArray(StringBuilder sb, String[] array) {
        int i = 0;
        // Each element is quoted and followed by a two-char decoded fragment, with a comma between
        // elements but none after the last. For example, {a, b} gives "a" fragment , "b" fragment,
        // and an empty array adds nothing.
        while (i < array.length) {
            appendQuoted(sb, array[i]).append(decode(91, 93, 1636));
            if (i < array.length - 1) {
                sb.append(',');
            }
            i++;
        }
        return sb;
    }

    public static String buildCallString(String methodName, String[] args) {
        // The name is quoted once here and reused as the prefix of every argument piece.
        String tableParam = "\"" + methodName + "\"";
        StringBuilder sb = new StringBuilder(decode(12, 24, 9426));
        sb.append(tableParam);
        // With null or empty args, the result is just the decoded prefix plus the quoted name.
        if (args != null && args.length > 0) {
            sb.append(decode(24, 31, 6417));
            appendCallArgs(sb, tableParam, args);
        }
        return sb.toString();
    }

    public static StringBuilder appendCallArgs(StringBuilder sb, String tableParam, String[] args) {
        int i = 0;
        while (i < args.length) {
            // Each piece is the quoted name, a fragment, the argument and a closing quote, then
            // one more fragment, with commas only between pieces.
            appendAssignment(sb, tableParam, args[i]).append(decode(54, 56, 7283));
            if (i < args.length - 1) {
                sb.append(',');
            }
            i++;
        }
        return sb;
    }

    public static StringBuilder appendQuotedList(StringBuilder sb, String[] names) {
        int length = names.length;
        int i = 0;
        while (i < length) {
            sb.append('\"').append(names[i]).append('\"');
            if (i < length - 1) {
                sb.append(',');
            }
            i++;
        }
        return sb;
    }

    public static StringBuilder appendQuoted(StringBuilder sb, String name) {
        sb.append('\"').append(name).append('\"');
        return sb;
    }

    public static String buildCallWithArgs(String methodName, String[] args, String[] argNames) {
        String fileCachePath = "\"" + methodName + "\"";
        StringBuilder sb = new StringBuilder(decode(31, 38, 8368));
        sb.append(fileCachePath).append(decode(38, 43, 6036));
        // args cannot be null here, because appendQuotedArray reads its length and would throw
        // NullPointerException.
        appendQuotedArray(sb, args);
        if (argNames != null && argNames.length > 0) {
            sb.append(decode(43, 50, 1298));
            appendCallArgs(sb, fileCachePath, argNames);
        }
        return sb.toString();
    }

    public static String buildInsertSql(String tableName, String[] values, String[] args) {
        StringBuilder sb = new StringBuilder(decode(56, 79, 9661));
        sb.append("\"" + tableName + "\"").append(decode(79, 81, 4041));
        appendQuotedList(sb, values);
        sb.append(decode(81, 91, 3899));
        // The placeholder count equals values.length, so each listed column gets exactly one '?'.
        appendPlaceholders(sb, values.length);
        return sb.append(')').toString();
    }

    public static String buildPlaceholderClause(String leftBracket, String columnName, String[] placeholders) {
        // The builder starts from the caller's leftBracket text instead of a decoded prefix.
        StringBuilder sb = new StringBuilder(leftBracket);
        sb.append('\"').append(columnName).append('\"').append(decode(0, 2, 5712));
        appendQuotedList(sb, placeholders);
        sb.append(decode(2, 12, 7195));
        appendPlaceholders(sb, placeholders.length);
        return sb.append(')').toString();
    }

    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        int i = 0;
        while (i < count) {
            // For count 3, indexes 0 and 1 append the two-char decoded fragment and index 2
            // appends a bare '?'. A count of 0 appends nothing.
            if (i < count - 1) {
                sb.append(decode(50, 52, 3768));
            } else {
                sb.append('?');
            }
            i++;
        }
        return sb;
    }

    public static StringBuilder appendAssignment(StringBuilder sb, String column, String value) {
        // The value is written after a decoded fragment and closed with a double quote, and column
        // is used as passed, already quoted by its callers.
        sb.append(column).append(decode(52, 54, 5500)).append(value).append('\"');
        return sb;
    }

    // XORs the slice [i, j) of encodedStrings with key to recover a string constant.
    private static String decode(int i, int j, int key) {
        char[] buf = new char[(j - i)];
        for (int index = 0; index < j - i; index++) {
            buf[index] = (char) (encodedStrings[i + index] ^ key);
        }
        return new String(buf);
    }
}
