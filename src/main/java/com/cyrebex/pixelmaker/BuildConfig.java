package com.cyrebex.pixelmaker;

public final class BuildConfig {
}
