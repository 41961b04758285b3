/*
 * Holds device attributes in nullable public string fields and turns them into a flat JSON object
 * keyed by the JSONKEY_ constants. Callers assign the fields directly and then call toJson. toJson
 * always writes the fixed type value, then passes each field through safePut. safePut skips null
 * values, so a field left unset produces no key at all rather than a JSON null.
 */
package com.chinamobile.yunnan.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息类
 */
public class MyDeviceInfo {

    private static final String TAG = "MyDeviceInfo";
    /**
     * Private and constant, so every object produced by toJson carries "type":"1" and callers
     * cannot change it.
     */
    private static final String type = "1";
    /**
     * Every field starts as null, which toJson treats as "omit this key".
     */
    public String driver_version = null;
    public String board = null;
    public String fingerprint = null;
    public String imei = null;
    public String installedPakages = null;
    public String internalModel = null;
    public String manufacturer = null;
    public String model = null;
    public String operatorCode = null;
    public String operatorName = null;
    public String version = null;
    public String versionName = null;
    public String wifiMacs = null;
    public static final String JSONKEY_type = "type";
    /**
     * These strings are the key names written into the JSON, so changing one changes what readers
     * of the output see, even though the Java field names stay the same.
     */
    public static final String JSONKEY_driverversion = "driver_version";
    public static final String JSONKEY_board = "board";
    public static final String JSONKEY_fingerprint = "fingerprint";
    public static final String JSONKEY_imei = "imei";
    public static final String JSONKEY_installedPakages = "installed_pakages";
    public static final String JSONKEY_internalModel = "internal_model";
    public static final String JSONKEY_manufacturer = "manufacturer";
    public static final String JSONKEY_model = "model";
    public static final String JSONKEY_operatorCode = "operator_code";
    public static final String JSONKEY_operatorName = "operator_name";
    public static final String JSONKEY_version = "version";
    public static final String JSONKEY_versionName = "version_name";
    public static final String JSONKEY_wifiMacs = "wifi_mac";

    /**
     * Generates a JSON object that represents this MyDeviceInfo.
     *
     * @return a JSON object with a mapping for each constant defined
     * above whose value is not null.
     */
    public JSONObject toJson() throws JSONException {

        // A new JSONObject is built on each call, so later field changes never affect an object
        // already returned.
        JSONObject json = new JSONObject();
        safePut(json, JSONKEY_type, type);
        safePut(json, JSONKEY_driverversion, driver_version);
        safePut(json, JSONKEY_board, board);
        safePut(json, JSONKEY_fingerprint, fingerprint);
        safePut(json, JSONKEY_imei, imei);
        safePut(json, JSONKEY_installedPakages, installedPakages);
        safePut(json, JSONKEY_internalModel, internalModel);
        safePut(json, JSONKEY_manufacturer, manufacturer);
        safePut(json, JSONKEY_model, model);
        safePut(json, JSONKEY_operatorCode, operatorCode);
        safePut(json, JSONKEY_operatorName, operatorName);
        safePut(json, JSONKEY_version, version);
        safePut(json, JSONKEY_versionName, versionName);
        safePut(json, JSONKEY_wifiMacs, wifiMacs);
        return json;
    }

    /**
     * 安全的把键值放入json，键或值为null时跳过
     */
    public void safePut(JSONObject json, String key, Object value) {
        // A null key or value returns before put is reached. For example, leaving imei unset means
        // the result simply has no "imei" entry.
        if (value == null || key == null) return;
        try {
            // Any JSONException from put is swallowed here, so none of the puts in toJson can
            // actually make it throw despite its declaration.
            json.put(key, value);
        } catch (JSONException e) {
            // ignored
        }
    }
}
