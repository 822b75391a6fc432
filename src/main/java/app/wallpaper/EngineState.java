/*
 * Engine lifecycle states; EngineStateMachine maps each one to its handler.
 */
package app.wallpaper;

public enum EngineState {
    INIT,
    SHOWING,
    PAUSE,
    STOP,
    NULL
}
