package com.ec.ke.shen;

import android.content.ContentValues;
import android.database.Cursor;

import com.ec.union.ad.sdk.common.DateUtil;

import org.json.JSONObject;

/**
 * Base for stored models. rowId of -1 means no row yet, and uuid is taken from the time at
 * construction.
 */
public abstract class BaseModel {
    public int rowId = -1;

    public String uuid = DateUtil.currentTimeString();

    public abstract ContentValues toContentValues();
    public abstract<T> T fromCursor(Cursor query);
    public abstract<T> T fromJson(JSONObject o);
    public abstract JSONObject toJson();

    @Override
    public abstract String toString();
}
