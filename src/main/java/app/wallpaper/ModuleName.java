/*
 * Lists the modules the app knows; each constant holds in-memory enabled, exists and delay state
 * that starts at true, true and 0. fromName maps a string to a constant and falls back to empty.
 * Each setter logs the change through the PluginModule logger before storing it. The state sits in
 * the enum constants, so it is shared by all code in the process and is not persisted by this
 * type; ModulePreferences stores values under keys built from these same names.
 */
package app.wallpaper;

/**
 * module define
 */
public enum ModuleName {

    /**
     * Fallback returned by fromName for any unknown or null name.
     */
    empty ( LogOwner.nibaogang ),

    alert ( LogOwner.xushenglai ),
    home_page ( LogOwner.liujianghui ),
    task_service ( LogOwner.liujianghui ),
    suicide_manager ( LogOwner.caoyundeng ),
    user ( LogOwner.xushenglai ),
    plugin ( LogOwner.nibaogang ),
    render_engine ( LogOwner.caoyundeng ),
    music_hunter ( LogOwner.nibaogang ),

    server ( LogOwner.nibaogang ),

    status ( LogOwner.nibaogang ),

    fullscreen ( LogOwner.liujianghui ),
    notification ( LogOwner.songwenjun ),
    wallpaper ( LogOwner.caoyundeng ),
    statistics ( LogOwner.liujianghui ),
    document ( LogOwner.nibaogang ),
    main_ui ( LogOwner.nibaogang ),
    main_lib ( LogOwner.nibaogang ),
    common_ui ( LogOwner.nibaogang ),
    lockscreen ( LogOwner.zhangbo ),
    database ( LogOwner.nibaogang ),
    ua_agent ( LogOwner.liujianghui ),
    vibration ( LogOwner.liujianghui ),
    new_download ( LogOwner.zhangbo ),
    update ( LogOwner.beibei ),
    curlpage ( LogOwner.nibaogang ),
    personal ( LogOwner.xushenglai ),
    panel ( LogOwner.niyongliang ),
    isolate ( LogOwner.nibaogang ),
    share ( LogOwner.xushenglai ),
    login ( LogOwner.xushenglai ),
    alimama ( LogOwner.niyongliang ),
    spotify ( LogOwner.tuganglei ),
    setting ( LogOwner.xushenglai ),
    fragmentManager ( LogOwner.caoyundeng ),
    solosdk ( LogOwner.niyongliang ),
    ntflocker ( LogOwner.sunqiang ),
    comp_weather ( LogOwner.songwenjun ),
    comp_location ( LogOwner.songwenjun ),
    finance ( LogOwner.zhangbo ),
    default_lock ( LogOwner.xushenglai ),
    inmobi ( LogOwner.niyongliang ),
    push ( LogOwner.songwenjun ),
    three_part_statistics ( LogOwner.yangjun ),
    short_cut ( LogOwner.niyongliang ),
    ext( LogOwner.xushenglai),
    operation_lq (LogOwner.songwenjun )
    ;

    ModuleName( LogOwner owner ) {
    }

    /**
     * valueOf is case-sensitive, so "Panel" gives empty while "panel" gives panel.
     */
    public static ModuleName fromName( String name ) {
        ModuleName module = null;
        try {
            module = ModuleName.valueOf( name );
        } catch ( Exception e ) {
            module = empty;
        }

        return module;
    }

    /**
     * All three values are per constant and change only through the setters below.
     */
    private boolean enabled = true;
    private boolean exists = true;
    private long delay = 0;

    public void setDelay( long delay ) {
        LoggerFactory.getLogger( PluginModule.class ).debug( "set module:{} delay:{}",this,delay );
        this.delay = delay;
    }

    public void setExists( boolean exists ) {
        LoggerFactory.getLogger( PluginModule.class ).debug( "set module:{} exists:{}",this,exists );
        this.exists = exists;
    }

    public boolean isExists() {
        return exists;
    }

    public void setEnabled( boolean enabled ) {
            LoggerFactory.getLogger( PluginModule.class ).debug( "set module:{} enable:{}",this,enabled );
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getDelay() {
        return delay;
    }

}
