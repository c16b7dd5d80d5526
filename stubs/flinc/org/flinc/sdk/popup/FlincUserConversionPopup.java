/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk.popup), which no registry serves: the
 * popup that invites the user to join flinc. Its hints are the app's strings "flinc_hint_<key>"
 * and "flinc_hint_<key>_title", its avatars the app's drawable "flinc_default_user_avatar"; the
 * choice to hide the flinc integration is kept in the default preferences.
 */
package org.flinc.sdk.popup;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlincUserConversionPopup extends FlincPopup {

    private static final String KEY_INTEGRATION_DISABLED = "flinc_integration_disabled";
    private static final int AVATAR_COUNT = 38;

    public FlincUserConversionPopup(Context context, int theme, FlincPopupCompletionListener listener) {
        super(context, theme, listener);
    }

    protected FlincHint getHint(String key) {
        return new FlincHint(appString("flinc_hint_" + key + "_title"), appString("flinc_hint_" + key));
    }

    private String appString(String name) {
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier(name, "string", getContext().getPackageName());
        return id == 0 ? "" : resources.getString(id);
    }

    protected List<Integer> getRandomAvatars() {
        int avatar = getContext().getResources().getIdentifier("flinc_default_user_avatar", "drawable",
                getContext().getPackageName());
        List<Integer> avatars = new ArrayList<Integer>(Collections.nCopies(AVATAR_COUNT, avatar));
        Collections.shuffle(avatars);
        return avatars;
    }

    protected boolean isFlincIntegrationDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_INTEGRATION_DISABLED, false);
    }

    protected void setFlincIntegrationDisabled(boolean disabled) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(KEY_INTEGRATION_DISABLED, disabled).apply();
    }

    public void showPopup() {
        show();
    }
}
