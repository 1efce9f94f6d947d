// Stand-in for OneTrust's headless consent SDK (not served here): only the members the app calls.
// The SDK data that the real one downloads for a domain and app id comes from the class-path file
// onetrust/sdk-data.json (stubs/data). Consent is kept per category in the app's SharedPreferences,
// and the banner and the preference centre are plain dialogs that record the choice and call the
// listeners added to this instance.
package com.onetrust.otpublishers.headless.Public;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTUXParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String DATA = "onetrust/sdk-data.json";
    private final List<OTEventListener> listeners = new ArrayList<>();
    private OTUXParams uxParams;

    public OTPublishersHeadlessSDK(Context context) {
    }

    /** The running application's store, so that an instance kept in a static field follows a new Application. */
    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("OTConsent", Context.MODE_PRIVATE);
    }

    /** Loads and stores the SDK data, then answers on the main thread as the real download does. */
    public void initOTSDKData(String domain, String appId, String language, OTSdkParams params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String data;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(DATA)) {
                if (in == null) throw new IOException(DATA + " not found");
                data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                new JSONObject(data);
            } catch (IOException | JSONException e) {
                callback.onFailure(new OTResponse("OTError", 404, "No SDK data for " + domain + "/" + appId + ": " + e, null));
                return;
            }
            prefs().edit().putString("sdkData", data).apply();
            callback.onSuccess(new OTResponse("OTSuccess", 200, "SDK data loaded for " + appId + " (" + language + ")", data));
        });
    }

    public void setOTUXParams(OTUXParams params) {
        uxParams = params;
    }

    /** The stored SDK data, or null until initOTSDKData has loaded it. */
    public String getOTSDKData() {
        return prefs().getString("sdkData", null);
    }

    public JSONObject getPreferenceCenterData() {
        return section("PreferenceCenter");
    }

    public boolean shouldShowBanner() {
        return getOTSDKData() != null && !prefs().getBoolean("choiceMade", false);
    }

    /** 1 given, 0 refused, -1 before any choice or for an unknown group; an always-active group is 1. */
    public int getConsentStatusForGroupId(String groupId) {
        for (JSONObject group : groups(false)) {
            if (group.optString("CustomGroupId").equals(groupId)) {
                return group.optBoolean("AlwaysActive") ? 1 : prefs().getInt("status_" + groupId, -1);
            }
        }
        return -1;
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    public void showBannerUI(AppCompatActivity activity) {
        JSONObject banner = section("Banner");
        if (banner == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(banner.optString("Title"))
                .setMessage(banner.optString("Text"))
                .setCancelable(false)
                .setPositiveButton(banner.optString("AcceptAllText"), (d, w) -> {
                    saveAll(1);
                    each(OTEventListener::onBannerClickedAcceptAll);
                })
                .setNegativeButton(banner.optString("RejectAllText"), (d, w) -> {
                    saveAll(0);
                    each(OTEventListener::onBannerClickedRejectAll);
                })
                .setOnDismissListener(d -> each(OTEventListener::onHideBanner))
                .show();
        each(OTEventListener::onShowBanner);
    }

    /** One switch per category that the user may refuse, with confirm, allow-all and reject-all. */
    public void showPreferenceCenterUI(AppCompatActivity activity) {
        JSONObject center = getPreferenceCenterData();
        if (center == null) return;
        List<JSONObject> groups = groups(true);
        String[] names = new String[groups.size()];
        boolean[] checked = new boolean[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).optString("GroupName");
            checked[i] = getConsentStatusForGroupId(groups.get(i).optString("CustomGroupId")) == 1;
        }
        new AlertDialog.Builder(activity)
                .setTitle(center.optString("MainText"))
                .setMultiChoiceItems(names, checked, (d, i, on) -> {
                    checked[i] = on;
                    each(l -> l.onPreferenceCenterPurposeConsentChanged(groups.get(i).optString("CustomGroupId"), on ? 1 : 0));
                })
                .setPositiveButton(center.optString("ConfirmText"), (d, w) -> {
                    SharedPreferences.Editor editor = prefs().edit();
                    for (int i = 0; i < checked.length; i++) {
                        editor.putInt("status_" + groups.get(i).optString("CustomGroupId"), checked[i] ? 1 : 0);
                    }
                    editor.putBoolean("choiceMade", true).apply();
                    each(OTEventListener::onPreferenceCenterConfirmChoices);
                })
                .setNeutralButton(center.optString("AllowAllText"), (d, w) -> {
                    saveAll(1);
                    each(OTEventListener::onPreferenceCenterAcceptAll);
                })
                .setNegativeButton(center.optString("RejectAllText"), (d, w) -> {
                    saveAll(0);
                    each(OTEventListener::onPreferenceCenterRejectAll);
                })
                .setOnDismissListener(d -> each(OTEventListener::onHidePreferenceCenter))
                .show();
        each(OTEventListener::onShowPreferenceCenter);
    }

    private void saveAll(int status) {
        SharedPreferences.Editor editor = prefs().edit();
        for (JSONObject group : groups(true)) editor.putInt("status_" + group.optString("CustomGroupId"), status);
        editor.putBoolean("choiceMade", true).apply();
    }

    /** The categories of the SDK data; with onlyOptional, those that are not always active. */
    private List<JSONObject> groups(boolean onlyOptional) {
        List<JSONObject> groups = new ArrayList<>();
        JSONObject center = getPreferenceCenterData();
        JSONArray array = center == null ? null : center.optJSONArray("Groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            if (group != null && !(onlyOptional && group.optBoolean("AlwaysActive"))) groups.add(group);
        }
        return groups;
    }

    private JSONObject section(String name) {
        String data = getOTSDKData();
        try {
            return data == null ? null : new JSONObject(data).getJSONObject(name);
        } catch (JSONException e) {
            return null;
        }
    }

    private void each(Consumer<OTEventListener> call) {
        for (OTEventListener listener : new ArrayList<>(listeners)) call.accept(listener);
    }
}
