/*
 * Enumerates the owner tags passed as the first argument to log.error calls; the deprecated
 * constants can still be used.
 */
package app.wallpaper;

public enum LogOwner {

    nibaogang,
    caoyundeng,
    xuliang,
    zhangbo,
    bruce,
    caolusi,
    beibei,
    baien,
    liujianghui,
    liubo,
    liuxinyao,
    xushenglai,
    tuganglei,
    songwenjun,
    niyongliang,
    yangjun,
    zhangyiming,
    liubiao,
    mafengyang,
    yanlei,
    yangjing,
    gaowei,
    @Deprecated
    yaoyao,
    @Deprecated
    lixin,
    @Deprecated
    sunqiang,
    @Deprecated
    tianhao,
    @Deprecated
    liuliandong,
    @Deprecated
    lishanshan,
}
