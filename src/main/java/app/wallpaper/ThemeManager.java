/*
 * Module that hands out an ItemRepository and ItemFilter per FlashContentType, verifies two
 * strings for a type, and can init, reload and release.
 */
package app.wallpaper;

public abstract interface ThemeManager extends PluginModule
{
  public abstract ItemRepository getRepository(FlashContentType contentType);

  public abstract ItemFilter getFilter(FlashContentType contentType);

  public abstract void init();

  public abstract void reload();

  public abstract void release();

  public abstract boolean verify(String first, String second, FlashContentType contentType);
}
