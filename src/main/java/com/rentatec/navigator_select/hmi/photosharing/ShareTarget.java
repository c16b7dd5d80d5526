package com.rentatec.navigator_select.hmi.photosharing;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * An app screen that can receive a share intent, as the app picker lists it.
 */
public class ShareTarget {
    private final ResolveInfo resolveInfo;

    public ShareTarget(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public ActivityInfo getActivityInfo() {
        return resolveInfo.activityInfo;
    }

    ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
