/*
 * Stores an address string in store front_address with the time it was last saved.
 */
package app.wallpaper;

public class FrontAddressPrefs extends SharedPrefsStore
{
    private static Logger LOG = LoggerFactory.getLogger(FrontAddressPrefs.class);

    public FrontAddressPrefs()
    {
        super("front_address");
    }

    public String getFrontAddresses()
    {
        return getString("FRONT_ADDRESSES", null);
    }

    public void setFrontAddresses(String addresses)
    {
        // Both keys go through one editor and are written in the same commit, so FRONT_TIME
        // matches the addresses it was saved with.
        getEditor().putString("FRONT_ADDRESSES", addresses).putLong("FRONT_TIME", System.currentTimeMillis()).commit();
    }

    public long getFrontTime()
    {
        return getLong("FRONT_TIME", 0L);
    }
}
