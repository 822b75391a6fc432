/*
 * Carries only a back-reference to the EventHandler that created it and has no methods of its own.
 */
package app.wallpaper;

class RecorderListener implements EmptyTag {
    final EventHandler owner;

    RecorderListener(EventHandler eventHandler)  {
        owner = eventHandler;
    }
}
