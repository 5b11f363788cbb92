package com.melvalia.voxel;

public final class BuildConfig {
    public static final int VERSION_CODE = 48;
    public static final String VERSION_NAME = "1.6";
    public static final boolean FORCE_ENABLE_GOLDEN_FINGER_FOR_EVEN_VERSION = false;
}
