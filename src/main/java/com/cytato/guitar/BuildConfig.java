package com.cytato.guitar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
