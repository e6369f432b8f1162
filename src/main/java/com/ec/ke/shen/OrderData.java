package com.ec.ke.shen;

/**
 * No constructor or setter fills these fields. They stay null unless set by reflective mapping
 * such as Gson.
 */
public class OrderData {
    private String lastId;
    private ExtraInfo extraInfo;

    public String getLastId() {
        return lastId;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public static class ExtraInfo {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
