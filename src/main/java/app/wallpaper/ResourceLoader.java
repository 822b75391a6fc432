/*
 * Reads and writes the app's resource files, which are stored encrypted. A lookup tries the
 * resolved storage path first. For paths in the private data directory, it then copies an existing
 * file in from the user directory, and it finally falls back to assets under fenrovel/. Asset
 * lookup tries the product or app context, then the loaded plugins. writeFile encrypts through
 * AppContext.getCrypto() and the byte readers decrypt the same way, while openInputStream hands
 * back the stored bytes undecrypted.
 */
package app.wallpaper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ResourceLoader {

    private static Logger logger = LoggerFactory.getLogger(ResourceLoader.class);

    /**
     * Returns the stream undecrypted, and returns null when no file or asset is found. A copy from
     * the user directory lands at the storage path, so the next call finds it there directly.
     */
    public static InputStream openInputStream(String fileName) throws IOException {
        String localPath = FilePaths.getStoragePath(fileName);
        File localFile = new File(localPath);
        if (localFile.exists()) {
            return new FileInputStream(localFile);
        } else {
            if (FilePaths.isInFilesDir(localPath)) {
                String absoluteLocalPath = FilePaths.resolvePath(fileName, true);
                File absoluteLocalFile = new File(absoluteLocalPath);
                if (absoluteLocalFile.exists()) {
                    FileUtils.copyFile(absoluteLocalFile, localFile);
                    return new FileInputStream(localFile);
                }
            }
            return openAssetStream(fileName);
        }
    }

    public static void writeFile(String name, byte[] data) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String localPath = FilePaths.getStoragePath(name);
        // Encrypted before writing, so that readFileBytes can decrypt it.
        byte[] targetData = AppContext.getCrypto().encrypt(data);
        FileUtils.writeBytes(targetData, localPath);
    }

    public static byte[] readFileBytes(String fileName) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        long startTime = System.currentTimeMillis();
        String localPath = FilePaths.getStoragePath(fileName);
        byte[] bs = FileUtils.readBytes(localPath);
        // A null result starts the copy fallback and then the asset fallback.
        if (null == bs && FilePaths.isInFilesDir(localPath)) {
            String absoluteLocalPath = FilePaths.resolvePath(fileName, true);
            File absoluteLocalFile = new File(absoluteLocalPath);
            if (absoluteLocalFile.exists()) {
                FileUtils.copyFile(absoluteLocalFile, new File(localPath));
                bs = FileUtils.readBytes(localPath);
            }
        }
        if (null == bs) {
            bs = readAssetFully(fileName);
        }
        // Bytes from any source, assets included, are decrypted; null means nothing was found and
        // is returned as is.
        if (bs != null) {
            bs = AppContext.getCrypto().decrypt(bs);
        }
        logger.info("read file local_path:{} time:{} bs:{}", localPath,
                (System.currentTimeMillis() - startTime), bs);
        return bs;
    }

    /**
     * 只读取apk的assets里面文件
     */
    public static byte[] readAssetBytes(String fileName) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        long startTime = System.currentTimeMillis();
        // Skips the storage and copy steps; the bytes are decrypted as in readFileBytes, and the
        // result is null when the asset is absent.
        byte[] bs = readAssetFully(fileName);
        if (bs != null) {
            bs = AppContext.getCrypto().decrypt(bs);
        }
        logger.info("read assets file path:{} time:{}", fileName,
                (System.currentTimeMillis() - startTime));
        return bs;
    }

    public static boolean assetOrFileExists(String fileName) throws IOException {
        // Checks only the storage path and assets, not the forced user-directory path that
        // openInputStream and readFileBytes can copy from.
        String localPath = FilePaths.getStoragePath(fileName);
        if (new File(localPath).exists()) {
            return true;
        }
        return assetExists(fileName);
    }

    public static InputStream openAssetStream(String fileName) throws IOException {
        // Assets live under fenrovel/ with the .pet mapping applied. For example, "a.png.pet" opens
        // "fenrovel/a.vlb".
        fileName = FilePaths.mapPetExtension(FilePaths.getFenrovelPath(fileName));
        return openAsset(fileName);
    }

    private static byte[] readAssetFully(String fileName) throws IOException {
        // The stream is closed in finally, whether reading succeeds or throws.
        InputStream in = null;
        try {
            in = openAssetStream(fileName);
            logger.info("read assets path:{}, is={}", fileName, in);
            if (null == in)
                return null;
            return FileUtils.readStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

    }

    /**
     * Existence is tested by opening the asset and closing it again.
     */
    private static boolean assetExists(String fileName) throws IOException {
        InputStream in = null;
        try {
            logger.info("exit assets path:{}", fileName);
            in = openAssetStream(fileName);
            return in != null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static InputStream openAsset(String fileName) throws IOException {

        Context context;
        // A shell build reads assets from the current product's package context; if that package
        // is not found, the app's own context is used.
        if (ShellProduct.isShell()) {
            try {
                context = AppContext.getContext().createPackageContext(
                        ShellProduct.getCurrentProductPackageName(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                context = AppContext.getContext();
            }
        } else {
            context = AppContext.getContext();
        }

        // For both spellings of the channel list, the application context's assets are tried first
        // when that context differs from the chosen one.
        if ("fenrovel/local/channels.xml".equals(fileName)
                || "fenrovel/local/channles.xml".equals(fileName)) {
            if (context.getApplicationContext() != context) {
                try {
                    return context.getApplicationContext().getAssets()
                            .open(fileName);
                } catch (FileNotFoundException e) {
                }
            }
        }
        // Only FileNotFoundException moves on to the plugin fallbacks; other IOExceptions reach
        // the caller.
        try {
            return context.getAssets().open(fileName);
        } catch (FileNotFoundException e) {
            // Plugins are tried in order: the ext plugin, the current plugin, then each card
            // plugin. The first one that opens the file wins, and null is returned if none does.
            if (AppContext.getPluginManager().isExist()) {
                LoadedPlugin extPlugin = AppContext.getPluginManager().getExtPlugin();
                logger.info("find path:{} ext_plugin:{}", fileName, extPlugin);
                if (extPlugin != null) {
                    try {
                        return extPlugin.getContext().getAssets().open(fileName);
                    } catch (FileNotFoundException e1) {
                    }
                }

                LoadedPlugin plugin = AppContext.getPluginManager().getCurrentPlugin();
                logger.info("find path:{} plugin:{}", fileName, plugin);
                if (plugin != null) {
                    try {
                        return plugin.getContext().getAssets().open(fileName);
                    } catch (FileNotFoundException e1) {
                    }
                }

                EventData data = AppContext.getPluginManager().getCardPlugins();
                if (data != null) {
                    for (LoadedPlugin card : (Collection<LoadedPlugin>) data.values()) {
                        logger.info("find path:{} plugin:{}", fileName, card);
                        try {
                            return card.getContext().getAssets().open(fileName);
                        } catch (FileNotFoundException e1) {
                        }
                    }
                }
            }
            return null;
        }
    }

}
