package de.brividex.pppwidget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
