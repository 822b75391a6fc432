/*
 * Binds the app to the wallpaper service and hands the service a callback binder. On connection
 * the raw binder becomes an IWallpaperService, and a WallpaperClientStub is built: its sendBundle
 * forwards to the BundleCallback and its sendAction dispatches on flags in the request map. The
 * stub is registered under binderKey's name, and only then is the callback told onConnect. On
 * disconnection the service reference is cleared before onDisconnect runs. Failures in
 * registration or in the callback are logged and do not stop the remaining steps.
 */
package app.wallpaper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionArray;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.io.File;
import java.io.IOException;

public class ModuleServiceConnection implements ServiceConnection {

    Logger LOG = LoggerFactory.getLogger( ModuleServiceConnection.class );


    final BundleCallback callback;
    private final BinderKey binderKey;
    private IWallpaperService service;


    public ModuleServiceConnection( BundleCallback callback, BinderKey binderKey ) {
        this.callback = callback;
        this.binderKey = binderKey;
    }


    /**
     * listFiles returns null when dir is missing or is not a directory, and then nothing is
     * deleted; only entries directly under dir are passed to FileUtils.delete.
     */
    final void deleteModuleApks( File dir ) {
        File[] files = dir.listFiles();
        LOG.info( "deleteModuleApk" );
        if ( files != null ) {
            for ( File file : files ) {
                FileUtils.delete( file );
            }
        }
    }

    public IWallpaperService getService() {
        return service;
    }

    public boolean isConnected() {
        return service != null;
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder iservice ) {
        LOG.info( "onServiceConnected()={}, binderKey = {}", iservice, binderKey );
        service = WallpaperServiceStub.asInterface( iservice );
        WallpaperClientCallback clientCallback = new WallpaperClientStub() {
            @Override
            public Bundle sendBundle( Bundle bundle ) {
                // With no callback, the remote caller receives a null Bundle.
                return callback != null ? callback.handle( bundle ) : null;
            }



            @Override
            public IAction sendAction( IAction action ) {
                LOG.debug( "wallpaperCallClient" );
                // The incoming action must be an IActionMap; any other type fails this cast.
                IActionMap requestMap = (IActionMap) action;
                boolean isFromJar = requestMap.getBoolean( "from_jar", false );

                boolean isPluginCopyedFinished = requestMap.getBoolean( "plugin_copied_finished", false );

                boolean isSyncSwitch = requestMap.getBoolean( "sycn_switch_to_jar", false );

                // Flags are checked in the order from_jar, plugin_copied_finished,
                // sycn_switch_to_jar, so a map with several flags set takes only the first
                // matching branch; only the final render-host branch can return a non-null result.
                IAction result = null;
                if ( isFromJar ) {
                    requestMap.getString( "operation", null );
                    String type = requestMap.getString( "type", null );
                    FlashContentType.fromName( type );
                } else if ( isPluginCopyedFinished ) {
                    LOG.debug( "isPluginCopyedFinished" );
                    boolean copyPluginFinished = true;

                    IActionArray iActionArray = (IActionArray) requestMap.getValueByKey( "plugin_array" );
                    IAction[] array = iActionArray.getValues();

                    for ( IAction iAction : array ) {
                        String jarName = iAction.getStringValue();

                        // The archive path is the user directory plus the entry's string value; a
                        // null PackageInfo means the file is not a readable package, and the entry
                        // is skipped.
                        PackageInfo sourceInfo = AppContext.getContext()
                                                           .getApplicationContext()
                                                           .getPackageManager()
                                                           .getPackageArchiveInfo( FilePaths.getUserDir() + jarName,
                                                                                   PackageManager.GET_META_DATA );

                        LOG.debug( "isPluginCopyedFinished packageInfo={}", sourceInfo );

                        if ( sourceInfo != null && CpuUtils.checkVersion( sourceInfo.versionName, AppContext.getStatusProvider().getVersionName() ) ) {
                            try {
                                LOG.debug( "isPluginCopyedFinished copy" );
                                // A failed copy is logged and marks the batch unfinished, and the
                                // loop still goes on to the next entry.
                                FileUtils.copy( new File( FilePaths.getUserDir() + jarName ),
                                             new File( FilePaths.getStoragePath( jarName ) ) );
                            } catch (IOException e) {
                                copyPluginFinished = false;
                                LOG.error( LogOwner.liujianghui, "copy plugin error ! error = {}", e );
                            }
                        }
                    }

                    // Runs once after all entries, whether or not their copies succeeded, and
                    // clears the plugin folder under the user directory.
                    deleteModuleApks( new File( FilePaths.getUserDir() + "plugin/" ) );

                    LOG.debug( "copyPluginFinished = {}", copyPluginFinished );
                } else if( isSyncSwitch ) {
                    LOG.debug( "isSyncSwitch" );
                    String switchAction =  requestMap.getString( "action", "" );
                    String name = requestMap.getString( "name", "" );
                    boolean enable = requestMap.getBoolean( "enable", false );

                    // action and name default to empty strings, so a missing key lands here.
                    if ( StringUtils.isEmpty( switchAction ) || StringUtils.isEmpty( name ) ) {
                        LOG.error( LogOwner.liujianghui, "what happened?!" );
                    } else {
                        if ( "function".equals( switchAction ) ) {
                            // Unknown feature names resolve to FeatureSwitch.empty; setEnabled
                            // both stores the value in the function preferences and changes the
                            // in-memory stage.
                            FeatureSwitch feature = FeatureSwitch.fromName( name );
                            feature.setEnabled( enable );
                        } else if ( "enable".equals( switchAction ) ) {
                            PluginModule module = AppContext.getProviderOrEmpty( name );
                            module.refreshModuleStatus( enable );
                        } else if ( "exist".equals( switchAction ) ) {
                            PluginModule module = AppContext.getProviderOrEmpty( name );
                            module.refreshModuleExists( enable );
                        } else {
                            LOG.debug( "action1 = {}", switchAction );
                        }
                    }
                } else {
                    // A request with none of the three flags goes to the render host, and its
                    // answer is returned to the remote caller.
                    result = AppContext.getRenderHost().handleEvent( requestMap );
                }
                return result;
            }
        };

        try {
            // A failed registration is only logged, and onConnect below still runs.
            service.registerClientBinder( binderKey.name(), clientCallback.asBinder() );
        } catch (Exception e) {
            LOG.error( LogOwner.liujianghui, "", e );
        }

        if ( callback != null ) {
            try {
                LOG.debug( "onConnected ipc" );
                callback.onConnect();
            } catch (Exception e) {
                LOG.error( LogOwner.liujianghui, "", e );
            }
        }
    }

    @Override
    public void onServiceDisconnected( ComponentName name ) {
        LOG.info( "onServiceDisconnected" );
        // Cleared first so that code reached from onDisconnect already sees isConnected as false.
        service = null;
        if ( callback != null ) {
            try {
                callback.onDisconnect();
            } catch (Exception e) {
                LOG.error( LogOwner.liujianghui, "", e );
            }
        }
    }
}
