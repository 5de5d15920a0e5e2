package cn.valvoto.mall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
