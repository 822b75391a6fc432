/*
 * Checks two startup behaviours under Robolectric. SavedStateApp writes preferences before the
 * real startup runs, and the first test asserts that the status module and the saved module and
 * switch states are in effect. CountingModule counts lifecycle calls to show that a module started
 * in-process runs create, start and stop itself, and runs create only once.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The app as it starts on a device where a module flag and a switch override were saved earlier. */
    public static class SavedStateApp extends ShellApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the values are already stored when the app's
            // startup reads these two preference files.
            getSharedPreferences("module", Context.MODE_PRIVATE).edit().putBoolean("spotify", false).commit();
            getSharedPreferences("function", Context.MODE_PRIVATE).edit().putBoolean("shortcut", true).commit();
            super.onCreate();
        }
    }

    @After
    public void restore() {
        // Puts the spotify flag and the shortcut switch back, since SavedStateApp's saved state
        // changed them during the test.
        ModuleName.spotify.setEnabled(true);
        FeatureSwitch.shortcut.setClosed();
    }

    @Test
    @Config(application = SavedStateApp.class)
    public void startCreatesStatusModuleAndAppliesSavedState() {
        assertTrue(AppContext.getStatusProvider() instanceof ApplicationStatus);
        assertTrue(ShadowLog.getLogsForTag("ApplicationStatus").stream()
                .anyMatch(item -> item.msg.startsWith("application status init use time")));
        assertFalse(ModuleName.spotify.isEnabled());
        assertTrue(ModuleName.status.isEnabled());
        assertTrue(FeatureSwitch.shortcut.isEnabled());
        // Even a name with no module behind it yields a non-null provider.
        assertTrue(AppContext.getProviderOrEmpty("no_such_module") != null);
    }

    static class CountingModule extends ModuleBase {
        int created, started, stopped;

        @Override
        public ModuleName moduleName() {
            // Any existing module name works here; the counters are what the test checks.
            return ModuleName.music_hunter;
        }

        @Override
        public void onCreate() {
            created++;
        }

        @Override
        public void onStart(Intent intent) {
            started++;
        }

        @Override
        public void onStop() {
            stopped++;
        }
    }

    @Test
    public void moduleWithoutStartProcessRunsItsLifecycleLocally() {
        CountingModule module = new CountingModule();
        module.startModule();
        module.finishModule();
        assertEquals(1, module.created);
        assertEquals(1, module.started);
        assertEquals(1, module.stopped);
        // A second start after finishModule must not call onCreate again, so created stays at 1
        // while the other counters are left unchecked.
        module.startModule();
        assertEquals(1, module.created);
    }
}
