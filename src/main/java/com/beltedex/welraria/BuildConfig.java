package com.beltedex.welraria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
