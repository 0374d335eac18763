package mobi.rennovik.earthquakealert;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}
