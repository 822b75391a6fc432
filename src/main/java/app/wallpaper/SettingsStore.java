/*
 * Gives read access to stored settings and account values: the account name, user id, token,
 * secret, raw bytes and keyed preferences. It also reports state flags and removes a preference by
 * key. Every method can throw StoreException.
 */
package app.wallpaper;

public interface SettingsStore {
    String getAccountName() throws StoreException;

    byte[] getBytes() throws StoreException;

    String getPref(String key) throws StoreException;

    String getPrefValue(String key) throws StoreException;

    String getSecret() throws StoreException;

    String getString(String key) throws StoreException;

    String getToken() throws StoreException;

    String getUserId() throws StoreException;

    boolean hasKey(String key) throws StoreException;

    boolean isDirty() throws StoreException;

    boolean isEnabled() throws StoreException;

    boolean isReady() throws StoreException;

    boolean removePref(String key) throws StoreException;
}
