// Stand-in for the Jumptap ad SDK's JtAdWidgetSettingsFactory; the real SDK is not available.
package com.jumptap.adtag;

public class JtAdWidgetSettingsFactory {
	public static JtAdWidgetSettings createWidgetSettings() {
		return new JtAdWidgetSettings();
	}
}
