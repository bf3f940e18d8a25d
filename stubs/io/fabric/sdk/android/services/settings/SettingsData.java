// Stand-in for Fabric's settings data, which SdkPair holds as its config.
package io.fabric.sdk.android.services.settings;

public class SettingsData {
}
