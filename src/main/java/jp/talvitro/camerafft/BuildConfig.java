package jp.talvitro.camerafft;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
