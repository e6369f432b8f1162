package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.chain.handler.WaStatHandler;
import com.efs.sdk.base.protocol.ILogProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stat of the reporter's own: its group, its name, the version it was made under and its
 * values. It is a log of the stat type (priority 1: cached, then sent by the sender's rounds).
 */
public final class StatEvent implements ILogProtocol {

    private final JSONObject values = new JSONObject();

    public StatEvent(String group, String name, String version) {
        put("group", group);
        put("name", name);
        put("version", version);
    }

    public void put(String key, int value) {
        put(key, (Object) value);
    }

    /**
     * A failed put leaves the field out instead of failing the whole event.
     */
    private void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String getLogType() {
        return WaStatHandler.STAT_TYPE;
    }

    @Override
    public byte getLogProtocol() {
        return 1;
    }

    @Override
    public int getBodyType() {
        return 0;
    }

    @Override
    public byte[] generate() {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return values.toString().getBytes();
    }

    @Override
    public String getFilePath() {
        // The body type is 0, so the chain reads generate() and never needs a path.
        return null;
    }
}
