package org.nordalor.charge.master.profor.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
