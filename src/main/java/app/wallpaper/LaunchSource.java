/*
 * Names where a launch came from, and each constant carries a mutable string value.
 */
package app.wallpaper;

public enum LaunchSource {
    unknown,
    wallpaper,
    main_page,
    suspension,
    lockscreen,
    pp;


    private String mValue;

    public String getValue() {
        return mValue;
    }

    public void setValue( String value ) {
        this.mValue = value;
    }

    /**
     * Compares values, not constants: two different constants match when their values are equal,
     * and a null source matches only when this value is null.
     */
    public boolean matches( LaunchSource source ) {
        if ( mValue == null ) {
            return source == null || source.getValue() == null;
        } else {
            return source == null ? false : mValue.equals( source.getValue() );
        }
    }

}
