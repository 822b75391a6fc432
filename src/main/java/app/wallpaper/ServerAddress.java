/*
 * Looks up server base addresses by AddressType through the protocol client, and lists the fixed
 * address-service URLs for the current release stage.
 */
package app.wallpaper;

public class ServerAddress {

    public static String getFirstAddress(AddressType type) {
        String[] results = getAddresses(type);
        // Null when the client returns null or an empty array.
        return results != null && results.length > 0 ? results[0] : null;
    }

    public static String[] getAddressUrls() {
        // The stage build gets one two-entry URL list, and every other stage gets another.
        if (AppContext.getStatusProvider().getStage() == ReleaseStage.stage) {
            return new String[]{
                    "http://e1.server.example/front/address.api",
                    "http://203.0.113.10/front/stage/address.api"};
        } else {
            return new String[]{
                    "http://b1.server.example/front/address.api",
                    "http://203.0.113.20/front/address.api"};
        }
    }

    public static String getMallUrl() {
        return getFirstAddress(AddressType.mall);
    }

    public static String[] getAddresses(AddressType type) {
        return AppContext.getProtocolClient().getPaths(type);
    }

    public static String getXmppUrl() {
        // Appends "xmpp" directly to the mall address, with no separator added.
        return getMallUrl() + "xmpp";
    }
}
