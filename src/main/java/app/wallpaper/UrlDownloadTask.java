/*
 * Resolves the request into a full download URL and hands it to a subclass's doDownload. doStart
 * runs on the work looper. It creates the save directory and picks the request's download URL, or
 * its file path when that is null. It then loads the server address list with a start index and
 * builds the URL. An http(s) URL is used as is; a relative one is joined to the chosen server with
 * channel and user query parameters. The started flag is cleared before each return so startAsync
 * can run again.
 */
package app.wallpaper;

import android.os.Looper;

import java.util.Random;

public abstract class UrlDownloadTask extends DownloadTask
{

    private Logger logger = LoggerFactory.getLogger(UrlDownloadTask.class);

    public UrlDownloadTask(MediaResource request, DownloadManager dialogController,
                           Looper looper)
    {
        super(request, dialogController, looper);
    }

    public UrlDownloadTask(SavedDownload fileTask,
                           DownloadManager dialogController, Looper looper)
    {
        super(fileTask, dialogController, looper);
    }

    protected abstract void doDownload(String url, String savePath);

    private StringBuilder buildQuery(String url, String uid)
    {
        StringBuilder result = new StringBuilder();

        String channelid = String.valueOf(AppContext.getStatusProvider()
                                                            .getChannel());

        // Starts the query with "&" if the URL already has one, else "?". Example: "a/b?x=1" gets
        // "&channelid=...&userid=...".
        if (url.contains("?"))
        {
            result.append("&");
        }
        else
        {
            result.append("?");
        }
        result.append("channelid=");
        result.append(channelid);
        result.append("&userid=");
        result.append(uid);

        return result;
    }

    @Override
    protected void doStart(boolean async)
    {
        logger.debug("fileSavePath:{}", getSavePath());

        FileUtils.createParentDir(getSavePath());
        // Sampled before the download. Together with isPreferWifi it decides whether doDownload
        // writes to the save path itself or to the temporary file.
        boolean oldExists = FileUtils.exists(getSavePath()); // whether the file at the save path exists

        String url = getRequest().getDownloadUrl();
        if (url == null)
        {
            url = getRequest().getFilePath();
        }

        logger.debug("[start()] [url:{}]", url);

        if (url != null)
        {
            String uid = ConfigManager.getInstance().getUserId();
            setUrls(ServerAddress.getAddresses(AddressType.download));

            String[] urls = getUrls();
            // No addresses give start index -1, one address gives 0, and several give a random
            // index.
            if (urls == null || urls.length == 0)
            {
                setUrlStartIndex(-1);
            }
            else
            {
                if (urls.length == 1)
                {
                    setUrlStartIndex(0);
                }
                else
                {
                    Random random = new Random();
                    setUrlStartIndex(random.nextInt(urls.length));
                }
            }
            setUrlIndex(getUrlStartIndex());

            if (url.startsWith("http://") || url.startsWith("https://"))
            {
                setFileName(url);
            }
            else
            {
                // A "./" prefix is dropped before joining. Example: base "S" and "./a.apk" give
                // "Sa.apk?channelid=...&userid=...".
                if (url.startsWith("./") && getUrlIndex() != -1)
                {
                    StringBuilder query = buildQuery(url, uid);
                    setFileName(getUrlAt(getUrlIndex()) + url.substring(2) + query.toString());
                }
                else
                {
                    // A relative path with no server addresses fails as a connection error through
                    // handleException and ends the start.
                    if (getUrlIndex() == -1)
                    {
                        handleException(this,
                                        new RangeInfo(ErrorType.connectionError));
                        getStarted().compareAndSet(true, false);
                        return;
                    }
                    StringBuilder query = buildQuery(url, uid);
                    setFileName(getUrlAt(getUrlIndex()) + url + query.toString());
                }
            }

            doDownload(getFileName(), getSavePath() + (oldExists && this.isPreferWifi() ?
                            "" : ".vlifetemp"));
            logger.debug("[start()] [download] [state:{}]", getState());
            // Refreshes the notification right after handing off, passing the async flag
            // startAsync received.
            getReporter().refreshNotification(async);
        }
        getStarted().compareAndSet(true, false);

    }
}
