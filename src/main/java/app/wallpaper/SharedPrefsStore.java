/*
 * Wraps one Android SharedPreferences file whose name and mode are fixed in the constructor. Reads
 * go straight to the underlying preferences. Each put or remove opens its own editor, commits
 * synchronously and returns commit's result, logging an error when that result is false.
 * Subclasses pass a base name such as "function" or "module". getEditor and getAll expose the raw
 * preferences for batched writes and for listing keys.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

/**
 * SharedPreference Base.
 */
public abstract class SharedPrefsStore {
    private static Logger LOG = LoggerFactory.getLogger( SharedPrefsStore.class );

    private final SharedPreferences prefs;
    private final String prefName;

    /**
     * Non-debug stores use MODE_PRIVATE and log their creation at info level.
     */
    protected SharedPrefsStore( String prefsName ) {
        this( prefsName, false );
    }

    /**
     * With sdk enabled, the "selrorix_" prefix is added once: "module" becomes "selrorix_module", and
     * "selrorix_module" is left unchanged. The check reads sdk's stage at construction time, so an
     * existing store keeps the name it was built with.
     */
    protected SharedPrefsStore( String prefsName, boolean debug ) {
        if ( FeatureSwitch.sdk.isEnabled() ) {
            this.prefName = prefsName.startsWith( "selrorix_" ) ? prefsName : "selrorix_" + prefsName;
        } else {
            this.prefName = prefsName;
        }
        if ( debug ) {
            LOG.verbose( "create preferences name:{}", prefName );
        } else {
            LOG.info( "create preferences name:{}", prefName );
        }


        int mode = Context.MODE_PRIVATE;

        // MODE_MULTI_PROCESS exists from API 11, so on older devices a debug store stays
        // MODE_PRIVATE; debug otherwise only changes the log level.
        if ( Build.VERSION.SDK_INT >= 11 && debug ) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        // AppContext.getContext() must already be available whenever a store is
        // constructed.
        prefs = AppContext.getContext().getSharedPreferences( prefName, mode );
    }

    public int getInt( String key, int defaultValue ) {
        return prefs.getInt( key, defaultValue );
    }

    public long getLong( String key, long defaultValue ) {
        return prefs.getLong( key, defaultValue );
    }

    /**
     * As with SharedPreferences itself, a getter throws ClassCastException when the key holds a
     * value of another type.
     */
    public boolean getBoolean( String key, boolean defaultValue ) {
        return prefs.getBoolean( key, defaultValue );
    }

    public boolean putIntAndCommit( String key, int value ) {
        LOG.debug( "preference name:{} putIntAndCommit key:{},value:{}", prefName, key, value );
        // Each put is a separate commit, so writing several keys this way costs one disk write per
        // key; an editor from getEditor can batch them instead.
        boolean result = prefs.edit().putInt( key, value ).commit();
        if ( !result ) {
            LOG.error( LogOwner.nibaogang, "{} putIntAndCommit {} error", prefName, key );
        } else {
            LOG.verbose( "{} putInt {}", prefName, key );
        }
        return result;
    }

    public boolean putLongAndCommit( String key, long value ) {
        LOG.debug( "preference name:{} putLongAndCommit key:{},value:{}", prefName, key, value );
        boolean result = prefs.edit().putLong( key, value ).commit();
        if ( !result ) {
            LOG.error( LogOwner.nibaogang, "{} putLongAndCommit {} error", prefName, key );
        } else {
            LOG.verbose( "{} putLong {}", prefName, key );
        }
        return result;
    }

    public boolean putBooleanAndCommit( String key, boolean value ) {
        LOG.info( "preference:{} putBooleanAndCommit name:{} key:{} value:{}", prefs, prefName, key, value );

        boolean result = prefs.edit().putBoolean( key, value ).commit();
        if ( !result ) {
            LOG.error( LogOwner.nibaogang, "{} putBooleanAndCommit {} error", prefName, key );
        } else {
            LOG.verbose( "{} putBoolean {}", prefName, key );
        }
        return result;
    }

    public boolean removeAndCommit( String key ) {
        LOG.debug( "preference name:{} removeAndCommit key:{}", prefName, key );
        boolean result = prefs.edit().remove( key ).commit();
        if ( !result ) {
            LOG.error( LogOwner.nibaogang, "{} removeAndCommit {} error", prefName, key );
        } else {
            LOG.verbose( "{} remove {}", prefName, key );
        }
        return result;
    }

    public boolean contains( String key ) {
        return prefs.contains( key );
    }

    public String getString( String key, String defaultValue ) {
        String value = prefs.getString( key, defaultValue );
        LOG.debug( "preference name:{} getString key:{},value:{}", prefName, key, value );
        return value;
    }

    public boolean putStringAndCommit( String key, String value ) {
        LOG.debug( "preference name:{} putStringAndCommit key:{},value:{}", prefName, key, value );
        boolean result = prefs.edit().putString( key, value ).commit();
        if ( !result ) {
            LOG.error( LogOwner.nibaogang, "{} putStringAndCommit {} error", prefName, key );
        } else {
            LOG.verbose( "{} putString {}", prefName, key );
        }
        return result;
    }

    /**
     * The returned editor is not committed here; the caller must call commit or apply for its
     * changes to take effect.
     */
    public SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    /**
     * Returns the raw key-to-value map, which SharedPreferences callers must not modify;
     * FeatureSwitch.initialize iterates its keys.
     */
    public Map getAll() {
        return prefs.getAll();
    }
}
