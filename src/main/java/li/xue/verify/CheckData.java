package li.xue.verify;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the check reply. A nonzero state with an action asks the app to act: type 1 opens
 * the identity input dialog, type 2 shows an alert.
 */
public class CheckData {
    /**
     * Zero asks for nothing; only a nonzero state with an action does.
     */
    @SerializedName("state")
    public int state;
    @SerializedName("action")
    public Action action;

    public static class Action {
        /**
         * 1 opens the identity dialog and 2 shows an alert.
         */
        @SerializedName("type")
        public int type;
        /**
         * True makes the dialog strict: it cannot be put off, only answered or left by quitting.
         */
        @SerializedName("message")
        public boolean message;
        @SerializedName("detail")
        public String detail;
        @SerializedName("extra")
        public String extra;
    }
}
