/*
 * Stores per-module enabled, exists and delay values in the "module" store. The keys are the bare
 * module name, "exists_" plus the name, and "delay_" plus the name; for example, panel uses
 * "panel", "exists_panel" and "delay_panel".
 */
package app.wallpaper;

/**
 * 模块管理
 */
public class ModulePreferences extends SharedPrefsStore {


    public ModulePreferences() {
        // engin_fast is declared close, so by default debug is true and the store opens in
        // multi-process mode with verbose logging.
        super( "module", !FeatureSwitch.engin_fast.isEnabled() );
    }

    @Deprecated
    public static ModulePreferences createInstance() {
        return new ModulePreferences();
    }

    public void setDelay( ModuleName module, long delay ) {
        super.putLongAndCommit( "delay_" + module, delay );
    }

    public boolean getModuleEnabled( ModuleName module, boolean defaultValue ) {
        // The first read writes the default, so later reads return that stored value even when a
        // different default is passed.
        if ( !super.contains( module.name() ) ) {
            setModuleEnabled( module, defaultValue );
        }
        return super.getBoolean( module.name(), defaultValue );
    }

    /**
     * Unlike the boolean getters, this does not store the default.
     */
    public long getDelay( ModuleName module, long defaultValue ) {
        return super.getLong( "delay_" + module, defaultValue );
    }

    public void setModuleEnabled( ModuleName module, boolean newValue ) {
        super.putBooleanAndCommit( module.name(), newValue );
    }

    public boolean getModuleExists( ModuleName module, boolean defaultValue ) {
        if ( !super.contains( "exists_" + module ) ) {
            setModuleExists( module, defaultValue );
        }
        return super.getBoolean( "exists_" + module, defaultValue );
    }

    public void setModuleExists( ModuleName module, boolean newValue ) {
        super.putBooleanAndCommit( "exists_" + module, newValue );
    }

}
