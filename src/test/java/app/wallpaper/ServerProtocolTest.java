package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

/**
 * Server addresses, the protocol client and the plugin update, against the stand-in server on
 * 127.0.0.1 (the FRONT_URL setting points the app at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private StandInFileServer server;
    private File plugins;

    @Before
    public void startServer() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        plugins = new File(root, "plugins");
        plugins.mkdirs();
        server = new StandInFileServer(root);
        new FrontAddressPrefs().getEditor().putString(ProtocolClient.FRONT_URL, server.getUrl() + "front/address.api").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addressListsComeFromTheFrontApiAndAreKept() {
        assertArrayEquals(new String[]{server.getUrl()}, ServerAddress.getAddresses(AddressType.download));
        assertEquals(server.getUrl(), ServerAddress.getFirstAddress(AddressType.stat_url));
        assertEquals(server.getUrl(), new ConfigManager().getUrl());
        assertEquals(1, server.requests.size());
        assertTrue(new FrontAddressPrefs().getFrontAddresses().contains(server.getUrl()));

        // a kept answer older than a day is asked for again
        new FrontAddressPrefs().getEditor().putLong("FRONT_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        ServerAddress.getAddresses(AddressType.server);
        assertEquals(2, server.requests.size());

        // without the setting the front list is the app's own fixed pair
        new FrontAddressPrefs().getEditor().remove(ProtocolClient.FRONT_URL).commit();
        assertArrayEquals(ServerAddress.getAddressUrls(), ServerAddress.getAddresses(AddressType.front));
    }

    @Test
    public void pluginListRequestIsAnsweredFromThePluginFiles() throws Exception {
        File apk = PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.card.ext", 150);
        PluginTestFiles.pluginApk(plugins, "com.selrorix.plugin.module", 7);
        PluginListProtocol request = new PluginListProtocol();
        request.setVersion("48");
        AbstractProtocol[] reply = new AbstractProtocol[1];
        assertTrue(AppContext.getProtocolClient().dispatch(request, new ResourceSink() {
            public void onResponse(AbstractProtocol record) { reply[0] = record; }
            public void onError(KeyValueStore store) { }
        }));

        assertEquals("48", new JSONObject(server.posts.get(0)[1]).getString("version"));
        PluginInfo ext = ((PluginListProtocol) reply[0]).getPlugins().get("com.selrorix.plugin.card.ext");
        assertEquals("150", ext.getVersion());
        assertEquals("plugin/" + apk.getName(), ext.getFile().getFilePath());
        assertEquals(server.getUrl() + "plugins/" + apk.getName(), ext.getFile().getDownloadUrl());
        assertEquals(FileUtils.getFileHash(apk.getPath()), ext.getFile().getFileHash());
        PluginInfo module = ((PluginListProtocol) reply[0]).getModulePlugin();
        assertEquals("1", module.getModuleFlag());
        assertEquals("7", module.getVersion());
    }

    @Test
    public void requestWithoutAnswerGoesToOnError() {
        new FrontAddressPrefs().setFrontAddresses("{\"server\":[\"" + server.getUrl() + "missing/\"]}");
        String[] failed = new String[1];
        AppContext.getProtocolClient().dispatch(new PluginListProtocol(), new ResourceSink() {
            public void onResponse(AbstractProtocol record) { }
            public void onError(KeyValueStore store) { failed[0] = store.getKey(); }
        });
        assertEquals("PluginListProtocol", failed[0]);
    }
}
