/*
 * Node with a string value and child nodes; addChild and setValue may throw NodeException.
 */
package app.wallpaper;

public abstract interface ComponentNode
{
  public abstract void addChild(ComponentNode child)
    throws NodeException;

  public abstract void setValue(String value)
    throws NodeException;

  public abstract String getValue();
}
