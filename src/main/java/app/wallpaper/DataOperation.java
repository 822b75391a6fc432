/*
 * Names the operations on stored items: peeks, read, finish, panel and existence marks, and
 * queries.
 */
package app.wallpaper;

public enum DataOperation {
    peek,
    markReaded,
    markNotReaded,
    markFinish,
    markInPanel,
    markNotInPanel,
    getAllExist,
    peekAllNotReaded,
    getAllInPanel,
    getAllExistNotRead,
    queryById,
    markExist,
    markNotExist,
    queryNotExists,
    getAllDisabled;
}
