package net.mirerex.cheyouyou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
