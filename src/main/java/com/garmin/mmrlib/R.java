package com.garmin.mmrlib;

public final class R {
}
