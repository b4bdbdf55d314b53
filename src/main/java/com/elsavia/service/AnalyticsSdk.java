package com.elsavia.service;

import com.elsavia.runtime.InstrumentationCheck;
import com.elsavia.runtime.Logger;
import com.elsavia.sdk.SdkConfig;
import com.elsavia.sdk.event.Event;
import com.elsavia.storage.FileUtils;
import com.elsavia.storage.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Keeps the tracked events of the app in a JSON file on the device storage, one file per app id:
 * init takes a valid config, sendEvent adds each valid event and writes the file, onExit writes
 * it once more. Events before init, and invalid events, are dropped.
 */
public class AnalyticsSdk {
    private static final AnalyticsSdk instance = new AnalyticsSdk();

    private SdkConfig config;
    private JSONArray events = new JSONArray();

    public static AnalyticsSdk getInstance() {
        return instance;
    }

    /**
     * Throws IllegalArgumentException for an incomplete config, as SdkConfig.validate does; the
     * events already in this app's file are kept.
     */
    public synchronized void init(SdkConfig config) {
        config.validate();
        if (!InstrumentationCheck.isInstrumented()) {
            Logger.log("init is expected from Application.onCreate");
        }
        this.config = config;
        events = new JSONArray();
        String saved = FileUtils.readFile(getFilePath(), "UTF-8");
        if (saved != null) {
            try {
                events = new JSONArray(saved);
            } catch (Exception e) {
                Logger.log("unreadable event file: " + e);
            }
        }
    }

    public synchronized void sendEvent(long time, Event event) {
        if (config == null || event == null || !event.isValid()) {
            Logger.log("event dropped");
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("time", time);
            item.put("type", event.getType());
            item.put("category", event.getCategory());
            item.put("action", event.getAction());
            item.put("channel", config.getAppChannel());
            JSONObject params = new JSONObject();
            for (Map.Entry<String, String> param : event.getParams().entrySet()) {
                params.put(param.getKey(), param.getValue());
            }
            item.put("params", params);
            events.put(item);
            Logger.log("event " + item);
        } catch (Exception e) {
            Logger.log("event not recorded: " + e);
            return;
        }
        save();
    }

    public synchronized void onExit() {
        if (config != null) {
            save();
        }
    }

    private void save() {
        FileUtils.writeFile(getFilePath(), events.toString());
    }

    private String getFilePath() {
        return StorageUtils.getStoragePath() + File.separator + "elsavia" + File.separator + config.getAppId() + ".json";
    }
}
