/*
 * String keys for settings: the new-version check interval and an update's URL, explanation,
 * version name, version code and open flag.
 */
package app.support;

public interface SettingKeys {
    String KEY_CHECK_NEW_VERSION_INTERVAL = "check_new_version_interval";

    String KEY_NEW_VERSION_URL = "newVersionUrl";
    String KEY_UPDATE_EXPLAIN = "updateExplain";
    String KEY_UPDATE_VERSION_NAME = "updateVersionName";
    String KEY_UPDATE_VERSION_CODE = "updateVersionCode";
    String KEY_IS_OPEN_UPDATE = "isOpenUpdate";
}
