package com.welrotec.gempcsc.gempcscserviceactivity;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
