package app.wallpaper;

/**
 * Why a download failed: no address or a failed transfer, or a server answer that is not the file.
 */
public enum ErrorType {
    connectionError,
    serverError
}
