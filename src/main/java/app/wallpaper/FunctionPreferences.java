/*
 * Reads and writes one boolean per FeatureSwitch in the "function" store, keyed by the constant's
 * name, and commits each write at once.
 */
package app.wallpaper;

/**
 * 功能开关管理
 */
public class FunctionPreferences extends SharedPrefsStore {

    public FunctionPreferences() {
        super( "function" );
    }

    public boolean getFeature( FeatureSwitch feature, boolean defaultValue ) {
        return super.getBoolean( feature.name(), defaultValue );
    }

    public void setFeature( FeatureSwitch feature, boolean newValue ) {
        super.putBooleanAndCommit( feature.name(), newValue );
    }
}
