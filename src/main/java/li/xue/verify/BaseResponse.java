package li.xue.verify;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the server's replies: the status object.
 */
public class BaseResponse {
    /**
     * Null when the reply has no result field, as Gson then leaves it unset.
     */
    @SerializedName("result")
    public ApiStatus result;
}
