/*
 * STAND-IN for the Answers analytics kit of the Fabric SDK, which no registry serves. It records
 * nothing and sends nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
