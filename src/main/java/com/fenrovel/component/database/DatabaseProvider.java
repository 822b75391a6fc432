/*
 * Sets up the app's database helpers and registers them so they can be looked up by table id. When
 * the module is created it checks that the bundled schema version suits the app's release stage,
 * then opens the main database. initDatabase works out the file name from the stage, and from an
 * SDK prefix when that switch is on. It builds the helper class by reflection, and the helper
 * registers itself into a shared concurrent map that getDbHelper reads.
 */
package com.fenrovel.component.database;

import android.content.Context;

import com.selrorix.framework.provider.intf.IProguard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.wallpaper.AppContext;
import app.wallpaper.BaseDbHelper;
import app.wallpaper.DatabaseTable;
import app.wallpaper.DatabaseVersion;
import app.wallpaper.DbOpenHelperListener;
import app.wallpaper.FeatureSwitch;
import app.wallpaper.LogOwner;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.ModuleBase;
import app.wallpaper.ModuleName;
import app.wallpaper.ReleaseStage;
import app.wallpaper.ResourceRegistry;
import app.wallpaper.WallpaperDbHelper;

/**
 * 数据库初始化
 * init database provider
 */
public class DatabaseProvider extends ModuleBase implements IProguard,
                ResourceRegistry {
        private static Logger logger = LoggerFactory.getLogger(DatabaseProvider.class);
        /**
         * Fixed schema version; its numeric code goes to every helper constructor, and its stage
         * is checked against the app's stage in onCreate.
         */
        private final static DatabaseVersion dbVersion = DatabaseVersion.ver_39;
        /**
         * Filled only by helpers through registerTo, keyed by table id; concurrent because lookups
         * may come from other threads than initialisation.
         */
        private Map helperMap = new ConcurrentHashMap();

        @Override
        public DbOpenHelperListener getDbHelper(DatabaseTable id) {
                // Returns null for a table whose helper was never registered, for example if
                // initDatabase failed.
                return (DbOpenHelperListener) helperMap.get(id);
        }

        @Override
        public boolean initDatabase(String databaseName, Class dbHelperClass) {
                logger.debug("[dbHelperClass:{}]", dbHelperClass);
                AppContext.init();
                // onCreate passes null here, so the stage alone decides the main database's file
                // name.
                String db_name = AppContext.getStatusProvider().getStage().databaseFileName(databaseName);
                if(FeatureSwitch.sdk.isEnabled()){
                        db_name = AppContext.getStatusProvider().getSdkPrefix() + db_name;
                        logger.debug("DatabaseProvider sdk_name:{}", db_name);
                }
                boolean result = false;
                try {
                        // The helper class must declare a (Context, String, int) constructor; a
                        // missing constructor, a wrong type or a throwing constructor all land in
                        // the catch and make the method return false.
                        BaseDbHelper dbhelper = (BaseDbHelper) dbHelperClass.getDeclaredConstructor(Context.class, String.class, int.class)
                                .newInstance(
                                        AppContext.getContext().getApplicationContext(), db_name,
                                        DatabaseVersion.toVersionCode(dbVersion));
                        // Only after this call can getDbHelper find the helper's tables.
                        dbhelper.registerTo(helperMap);
                        logger.info("database init db:"
                                + this);
                        result = true;
                } catch (Exception e) {
                        logger.error(LogOwner.nibaogang, e);
                }
                return result;
        }

        @Override
        public ModuleName moduleName() {
                return ModuleName.database;
        }

        @Override
        public void onCreate() {
                // check db version
                if (AppContext.getStatusProvider().getStage() == ReleaseStage.release) {
                        // A release build carrying a non-release schema version fails module
                        // creation here, before any database is opened.
                        if (dbVersion.getStage() != ReleaseStage.release) {
                                throw new RuntimeException("please find yanfa");
                        }
                }
                // the app's main database: local wallpapers, id sequences, wallpaper resources
                initDatabase(null, WallpaperDbHelper.class);
        }
}
