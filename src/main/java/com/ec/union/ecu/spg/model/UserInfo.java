/*
 * Account identity made of a user id and name, optionally parsed from JSON, with the JSON text
 * kept in jsonString. Both JSON constructors read two keys whose names are rebuilt by
 * decodeString. toString prints only the id and name.
 */
package com.ec.union.ecu.spg.model;

import org.json.JSONObject;

/**
 * 用户帐号的相关信息
 */
public class UserInfo{

    /**
     * From the JSONObject constructor this is json.toString(); from the String constructor it is
     * the caller's exact string. The two-argument and no-argument constructors leave it null.
     */
    private String jsonString;
    /**
     * 用户帐号ID
     */
    private String userId;
    /**
     * 用户帐号昵称
     */
    private String userName;

    @Override
    public String toString() {
        return decodeString(28, 45, 18650) + userId + "'" +
                decodeString(45, 57, 19079) + userName + "'" +
                '}';
    }

    /**
     * Key names come from slices 14 to 28 of encodedChars, while the String constructor uses its
     * own slices 0 to 14. A null json throws here rather than being caught.
     */
    public UserInfo(JSONObject json){
        this.jsonString = json.toString();
        this.userId = json.optString(decodeString(14, 20, 892), "");
        this.userName = json.optString(decodeString(20, 28, 3158), "");
    }

    public UserInfo() {
        super();
    }

    public String getJsonString() {
        return jsonString;
    }

    /**
     * jsonString is assigned only after a successful parse, so on malformed input jsonString,
     * userId and userName all stay null.
     */
    public UserInfo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.jsonString = jsonString;
            this.userId = json.optString(decodeString(0, 6, 4382), "");
            this.userName = json.optString(decodeString(6, 14, 5209), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setJsonString(String jsonString) {
        this.jsonString=jsonString;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo(String accountId, String accountName) {
        this.userId = accountId;
        this.userName = accountName;
    }

    public void setUserId(String accountId) {
        this.userId = accountId;
    }

    /**
     * Uses the same scheme as the other classes: decodeString XORs each entry in [start, end) with
     * key and casts it to char.
     */
    private static short encodedChars[] = {4459, 4461, 4475, 4460, 4439, 4474, 5164, 5162, 5180, 5163, 5143, 5176, 5172, 5180, 777, 783, 793, 782, 821, 792, 3107, 3109, 3123, 3108, 3096, 3127, 3131, 3123, 18575, 18601, 18623, 18600, 18579, 18612, 18620, 18613, 18593, 18607, 18601, 18623, 18600, 18579, 18622, 18663, 18685, 19115, 19111, 19186, 19188, 19170, 19189, 19145, 19174, 19178, 19170, 19130, 19104};
    private static String decodeString(int start, int end, int key) {
        int size = end - start;
        char[] chars = new char[size];
        for (int charIndex = 0; charIndex < size; charIndex++) {
            chars[charIndex] = ((char) (encodedChars[start + charIndex] ^ key));
        }
        return new String(chars);
    }
}
