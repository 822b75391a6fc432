package app.wallpaper;

/**
 * Each constant selects one address list from the resolver through ServerAddress.getAddresses.
 */
public enum AddressType {
    // 前置接口
    front,
    download,
    server,
    // 统计接口
    stat,
    stat_url,
    // 商城接口
    mall
}
