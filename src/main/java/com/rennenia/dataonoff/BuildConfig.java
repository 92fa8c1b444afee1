package com.rennenia.dataonoff;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
