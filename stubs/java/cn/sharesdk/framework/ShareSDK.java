// Stand-in for the share SDK's ShareSDK: hands out one Platform per name and keeps the last share for
// tests to read.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static Platform lastSharePlatform;
	private static Platform.ShareParams lastShareParams;

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	/** For tests: the platform of the last share, or null. */
	public static synchronized Platform getLastSharePlatform() {
		return lastSharePlatform;
	}

	/** For tests: the params of the last share, or null. */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return lastShareParams;
	}

	static synchronized void recordShare(Platform platform, Platform.ShareParams params) {
		lastSharePlatform = platform;
		lastShareParams = params;
	}
}
