/*
 * Holds named on/off switches, each with a release stage that starts at its declared default and
 * can be overwritten from the local "function" preferences store. initialize records the running
 * environment and then applies the stored booleans. setEnabled writes one value back to that store
 * and applies it in memory. isEnabled reads only the in-memory stage, comparing stage-valued
 * switches against the recorded environment. The stages live in the enum constants, so a change
 * made anywhere in the process is seen by every caller.
 */
package app.wallpaper;

import java.util.Set;

/**
 * 功能分支定义。
 * 分支的存在状态将从本地配置中读取得到。
 */
public enum FeatureSwitch {

    /**
     * fromName returns this constant for any name that matches no constant, so lookups never yield
     * null.
     */
    empty( ReleaseStage.release, LogOwner.nibaogang ), // 占位

    window_show( ReleaseStage.release, LogOwner.nibaogang ), // 默认显示控制台

    window_debug_not_show( ReleaseStage.close, LogOwner.nibaogang ),

    classloader( ReleaseStage.close, LogOwner.nibaogang ), // 开启classloader

    dev_statistic( ReleaseStage.release, LogOwner.nibaogang ),

    sdk( ReleaseStage.close, LogOwner.nibaogang ), // sdk包

    slide_touch( ReleaseStage.close, LogOwner.nibaogang ), // 滑动模式

    flash_edit_more_items( ReleaseStage.close, LogOwner.tianhao ),

    static_wallpaper( ReleaseStage.close, LogOwner.tianhao ), // 开启静态壁纸

    check_ui_thread( ReleaseStage.close, LogOwner.nibaogang ),

    float_windows_stage_enable ( ReleaseStage.close, LogOwner.bruce ),

    error_share ( ReleaseStage.stage, LogOwner.zhangbo ), // 错误分享

    log( ReleaseStage.release, LogOwner.nibaogang ), // 写日志

    bg_zoom( ReleaseStage.stage, LogOwner.tianhao ),

    notification( ReleaseStage.release, LogOwner.lixin ), // 通知相关

    push_flash_props( ReleaseStage.release, LogOwner.lixin ), // flash push

    flash_edit_tag( ReleaseStage.release, LogOwner.tianhao ),

    edit_homebutton ( ReleaseStage.release, LogOwner.zhangbo ),

    top_layer_wallpaper ( ReleaseStage.stage, LogOwner.caoyundeng ),

    home_edit_btn( ReleaseStage.close, LogOwner.tianhao ),

    product_walkcount ( ReleaseStage.close, LogOwner.caoyundeng ),

    wallpaper_preview( ReleaseStage.close, LogOwner.zhangbo ),

    android_control_fullscreen_in( ReleaseStage.close, LogOwner.caoyundeng ),

    public_page_main( ReleaseStage.release, LogOwner.lixin ),

    edit_show_guide_pager( ReleaseStage.release, LogOwner.tianhao ),

    public_page_cache( ReleaseStage.close, LogOwner.lixin ),

    camera_support( ReleaseStage.close, LogOwner.tianhao ),

    setting_update_wallpaper( ReleaseStage.stage, LogOwner.zhangbo ),

    forbid_slide_drawer( ReleaseStage.close, LogOwner.zhangbo ),

    suspension_view_visible( ReleaseStage.close, LogOwner.lixin ),

    wallpaper_update( ReleaseStage.release, LogOwner.xuliang ),

    suspend_to_edit( ReleaseStage.close, LogOwner.tianhao ),

    lock_screen_version( ReleaseStage.close, LogOwner.caoyundeng ),

    shortcut( ReleaseStage.close, LogOwner.zhangbo ),

    usa_test_url( ReleaseStage.close, LogOwner.lixin ),

    real_keyguard( ReleaseStage.close, LogOwner.caoyundeng ),

    lock_screen_panel ( ReleaseStage.close, LogOwner.baien ),

    start_lock_screen( ReleaseStage.close, LogOwner.liujianghui ),

    jump_wallpaper_preview( ReleaseStage.close, LogOwner.liujianghui ),

    lock_screen_and_wallpaper_independent( ReleaseStage.release, LogOwner.caoyundeng ),

    setting_page( ReleaseStage.stage, LogOwner.liuxinyao ),

    lock_daemon( ReleaseStage.close, LogOwner.beibei ),

    render_show_status( ReleaseStage.stage, LogOwner.caoyundeng ),

    engine_sound( ReleaseStage.release, LogOwner.beibei ),

    real_keyguard_call_phone_problem ( ReleaseStage.close, LogOwner.caoyundeng ),

    wallpaper_list_id_show( ReleaseStage.stage, LogOwner.liuxinyao ),

    stage_push_convenience ( ReleaseStage.close, LogOwner.liujianghui ),

    show_spotify( ReleaseStage.close, LogOwner.liuxinyao ),

    curl_selrorix_store( ReleaseStage.release, LogOwner.liuxinyao ),

    forbid_open_homepage( ReleaseStage.close, LogOwner.liujianghui ),

    engine_default_unlock_prop( ReleaseStage.close, LogOwner.yaoyao ),

    selrorix_homekey( ReleaseStage.close, LogOwner.sunqiang ),

    network_controller_just_wifi( ReleaseStage.close, LogOwner.liujianghui ),

    panel_bottom_gone( ReleaseStage.close, LogOwner.liuxinyao ),

    setting_in_panel( ReleaseStage.release, LogOwner.beibei ),

    push_social_info ( ReleaseStage.release, LogOwner.beibei ),

    panel_inform( ReleaseStage.release, LogOwner.tianhao ),

    preview_tool( ReleaseStage.close, LogOwner.sunqiang ),

    selrorix_task_service_for_3part( ReleaseStage.close, LogOwner.xushenglai ),

    cpm_welcome( ReleaseStage.close, LogOwner.tianhao ),

    price_show( ReleaseStage.close, LogOwner.zhangbo ) ,

    engin_fast( ReleaseStage.close, LogOwner.nibaogang),

    so_min( ReleaseStage.close, LogOwner.beibei) ,

    run_in_jar( ReleaseStage.close, LogOwner.liujianghui) ,

    device_boot_limit( ReleaseStage.close, LogOwner.liujianghui) ,

    lock_activity( ReleaseStage.release, LogOwner.liuxinyao ),

    qa_no_download_cache ( ReleaseStage.close, LogOwner.xuliang ) ,

    panel_function_edit ( ReleaseStage.release, LogOwner.niyongliang ),

    panel_create_market_shortcut ( ReleaseStage.close, LogOwner.niyongliang),

    shortcut_create_jump_by_action ( ReleaseStage.release, LogOwner.niyongliang ),

    click_launcher_create_jifeng_shortcut ( ReleaseStage.close, LogOwner.niyongliang ),

    launcher_to_jifeng( ReleaseStage.close, LogOwner.niyongliang ),

    guide_normal_curl ( ReleaseStage.release, LogOwner.yangjun ),

    huawei_custom_theme( ReleaseStage.close, LogOwner.liujianghui ),

    curl_scrol_back_and_click_avoidjam ( ReleaseStage.close, LogOwner.niyongliang ),

    float_widnow_guide( ReleaseStage.release, LogOwner.niyongliang ),

    random_network_disconnection( ReleaseStage.stage, LogOwner.songwenjun ),
    ;

    /**
     * defaultStage is only the starting value; setReleased and setClosed replace it later.
     */
    FeatureSwitch( ReleaseStage defaultStage, LogOwner owner ) {
        this.stage = defaultStage;
    }

    /**
     * valueOf is case-sensitive and throws for null or unknown names, so "LOG" or null both come
     * back as empty instead of an exception.
     */
    public static FeatureSwitch fromName( String name ) {
        FeatureSwitch feature = null;
        try {
            feature = FeatureSwitch.valueOf( name );
        } catch (Exception e) {
            feature = empty;
        }

        return feature;
    }

    /**
     * Mutable per constant; once setReleased or setClosed runs, a switch declared with stage no
     * longer depends on the environment.
     */
    private ReleaseStage stage;// 当前分支的release stage 有3种值

    /**
     * Stays null until initialize runs; isEnabled fills in release if it is still null when a
     * stage-valued switch is checked.
     */
    private static ReleaseStage currentStage = null; // 当前环境

    // 初始化, 根据本地配置中已存在的开关来决定分支的开启
    public static void initialize( ReleaseStage environment ) {
        // Set first so that later checks of stage-valued switches compare against this environment
        // and not the release fallback.
        currentStage = environment;

        // The store's name depends on sdk's stage at this moment, before the loop below has
        // applied any stored value.
        FunctionPreferences preferences = new FunctionPreferences();

        // Keys are the constant names written by setFeature; for example, a stored
        // error_share=true moves error_share from stage to release.
        for ( String key : (Set<String>) preferences.getAll().keySet() ) {

            FeatureSwitch feature = FeatureSwitch.fromName( key );
            // A stored false closes the switch, so the store can also turn off a switch declared
            // release, such as log.
            if ( preferences.getFeature( feature, false ) ) {
                feature.setReleased();
            } else {
                feature.setClosed();
            }

        }
    }

    /**
     * Persists first, then moves the in-memory stage, so the value survives the next initialize
     * and the switch stops following the environment.
     */
    public void setEnabled( boolean enable ) {
        FunctionPreferences preferences = new FunctionPreferences();
        preferences.setFeature( this, enable );
        if ( enable ) {
            setReleased();
        } else {
            setClosed();
        }
    }

    /**
     * close gives false and release gives true whatever the environment is.
     */
    public boolean isEnabled() {
        boolean result = true;
        if ( stage == ReleaseStage.close ) {
            result = false;
        } else if ( stage == ReleaseStage.release ) {
            result = true;
        } else {
            // Lazy fallback for checks made before initialize; the value stays until initialize
            // overwrites it.
            if ( currentStage == null ) {
                currentStage = ReleaseStage.release;
            }
            // With ordinals stage=0, release=1 and close=2, a stage switch is on only in the stage
            // environment: bg_zoom under release gives 0 < 1 and is off; under stage, 0 < 0 is
            // false, so it stays on.
            if ( stage.ordinal() < currentStage.ordinal() ) {
                result = false;
            }
        }
        return result;
    }

    public void setReleased() {
        this.stage = ReleaseStage.release;
    }

    public void setClosed() {
        this.stage = ReleaseStage.close;
    }
}
