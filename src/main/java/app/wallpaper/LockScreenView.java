/*
 * Assembles and drives the lock screen views. createView places the card view at once, adds the
 * personal, spotify and notification panels after 300 ms and the curl pages after 500 ms, then
 * returns the container root. pause, resume, stop, onNewIntent and onHomeDown coordinate the curl
 * page, card container and panels through EventBus accessors. A back press first closes the
 * personal panel or the password panel, and only then returns the current wallpaper. unbind
 * releases the slots and clears the view references; the delayed tasks check containers for null
 * and do nothing after it.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrorix.lockscreen.main.CardContainer;
import com.selrorix.lockscreen.ui.ProtectLongClickRelativeLayout;

/**
 * Builds the lock screen inside LockContainers. The unbound flag marks teardown, and the stopped
 * flag forces the next onNewIntent call to refresh the wallpaper.
 */
public class LockScreenView implements View.OnLongClickListener, ViewController {
    Logger log = LoggerFactory.getLogger(LockScreenView.class);
    /**
     * Null until the first createView and again after unbind. The delayed tasks, pause and resume
     * treat null as a signal to do nothing.
     */
    LockContainers containers;
    View rootView;
    private Context context;
    /**
     * Attach flag from the last createView, passed on to the card container and the curl page.
     */
    boolean attached;
    private boolean unbound;
    private boolean stopped;
    private CardContainer cardContainer;
    private PasswordView passwordView;
    /**
     * Lock callback handed to the password view. A NullLockCallback is put here if none is set
     * when the panel is created.
     */
    private CallbackMarker callback;

    private void prepareContext(final Context context) {

    }

    /**
     * onNewIntent posts this at once and resume posts it after 500 ms. It resumes the curl page
     * and puts the curl view back into slot 10 when that slot is empty.
     */
    private Runnable resumeTask = new Runnable() {

        @Override
        public void run() {
            log.info("curlViewOnResume");
            if (containers != null) {
                EventBus.curlPage().resume();

                TouchController.refreshCurlTouchAll();

                // Slot 10 is curlpage_else_container. resume empties it, and the child count check
                // below prevents the curl view from being added twice.
                int childCount = containers.getContainer(10).getChildCount();
                log.info("ChildCount:{}", childCount);

                if (childCount == 0) {
                    containers.addViewToContainer(10, EventBus.curlPage().getView());
                }

            }
        }
    };

    private void initCurlPage(Context context, boolean attached) {
        log.info("initCurlPage");

        // Slot 2 (curlpage_container) receives a newly created curl view and slot 10 receives the
        // curl page's current view, both before touch handling is initialized.
        containers.addViewToContainer(2, EventBus.curlPage().createView(context, attached));
        containers.addViewToContainer(10, EventBus.curlPage().getView());
        ListenerMarker curlListener = new ListenerMarker() {
            private String wallpaperId = null;

        };
        EventBus.curlPage().setListener(curlListener);

        TouchController.initTouch();
        FrameTimer.mark();

    }

    @SuppressLint("NewApi")
    private void initPasswordContainer(final ActionFilter filter) {

        // The null callback is replaced first, so setLockCallback below never receives null.
        if (callback == null) {
            callback = new NullLockCallback();
        }

        passwordView = EventBus.passwordPanel().create();
        if (passwordView != null) {
            passwordView.setPasswordListener(new PasswordCallback() {

            });

            // GONE keeps the panel hidden until showPasswordView sets VISIBLE. isPasswordShown and
            // handleBackPressed treat VISIBLE as showing.
            passwordView.setLevel(View.GONE);
            passwordView.setLockCallback(callback);
            // Slot 9 is password_container.
            containers.addViewToContainer(9, (View) passwordView);
        } else {
            log.warn("passwordContainer is null");
        }
    }

    private boolean refreshWallpaperList(String wallpaperID) {
        boolean lockEnable = EventBus.lockSettings().isEnable();

        // The returned flag is the inverse of the lock setting; true means curl mode, and
        // refreshLockScreen uses it for curl visibility.
        boolean curlEnable = !lockEnable;

        log.info("[refreshWallpaperList] isLockEnable:{} wallpaperId:{}", lockEnable, wallpaperID);

        try {
            // A load failure is logged and swallowed, so the caller still receives the curl flag.
            EventBus.curlPage().getWallpaperManager().loadWallpaper(wallpaperID, lockEnable);
        } catch (Exception e) {
            log.error(LogOwner.zhangbo, e);
        }

        return curlEnable;
    }

    /**
     * 处理返回键，隐藏个人面板
     *
     * @return 是否处理了返回键
     */
    private boolean handleBackPressed() {
        if (rootView != null && EventBus.personalPanel().isPanelShown()) {
            log.info("[onBackPressed()] Personal");
            EventBus.personalPanel().performBack();

            return true;
        }

        // The password panel counts as shown only when VISIBLE. Closing it refreshes the curl and
        // panel touch areas and posts an EventMessage.
        if (passwordView != null && passwordView.getLevel() == View.VISIBLE) {
            passwordView.setLevel(View.GONE);

            TouchController.refreshCurlTouchAll();
            TouchController.refreshPanelTouchAll();
            EventBus.getInstance().post(new EventMessage(true, false));

            return true;
        }
        return false;
    }

    /**
     * prepareContext is called only when the cash slide is enabled and slot 7 (panel_container) is
     * still empty. The null checks let this run from a delayed task even after unbind.
     */
    final void ensureCurlPage() {
        if (context != null) {
            if (containers != null) {
                if (EventBus.cashSlide().isEnable()
                        && containers.getContainer(7).getChildCount() == 0) {
                    prepareContext(context);
                }
            }
        }
    }

    private void hidePasswordView() {
        if (passwordView != null) {
            passwordView.setLevel(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public synchronized View createView(Context context, boolean attached, String id) {

        // Both flags are cleared, so a view built after unbind is treated as live again.
        unbound = false;
        stopped = false;

        // This logs the previous attached value, because the field is assigned two lines later.
        log.info("[bindView] attach:{} wallpaperId:{} isLockScreenEnable:{}", this.attached, id, EventBus.lockSettings().isEnable());
        this.context = context;
        this.attached = attached;
        // The containers are kept across createView calls and rebuilt only after unbind has nulled
        // them.
        if (containers == null) {
            containers = new LockContainers(context);
        }

        cardContainer = new CardContainer(context);

        if (AppContext.getLockScreenProvider().isRealLockscreen()) {
            AppContext.getWallpaperConfig().setCurlDisabled(true);
        }

        View cardView = cardContainer.show(this.attached, id);
        // Slot 4 (engine_container) holds the card view.
        containers.addViewToContainer(4, cardView);

        if (EventBus.curlPage().isEnable()) {
            refreshWallpaperList(id);
        }

        // After 300 ms, slots 0, 8 and 11 (personal, spotify and notification locker) receive
        // their panel views. The null check skips this if unbind ran first.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (containers != null) {
                    rootView = EventBus.personalPanel().createView(context);
                    containers.addViewToContainer(0, rootView);
                    View spotifyView = EventBus.spotifyPanel().createView(context);
                    containers.addViewToContainer(8, spotifyView);

                    View nlView = EventBus.getNotificationLocker().createView(context);
                    containers.addViewToContainer(11, nlView);
                    ensureCurlPage();
                }
            }
        }, 300);

        // The curl pages start 200 ms after the panels. The attached field is read when the task
        // runs, so a later createView's value wins.
        TaskScheduler.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (containers != null) {
                    initCurlPage(context, LockScreenView.this.attached);
                }
            }
        }, 500);

        ViewGroup viewGroup = containers.getLockContainer();
        // The returned root is the inflated container, with this object as its long-click
        // listener; onLongClick returns false, so no long click is consumed.
        viewGroup.setOnLongClickListener(this);

        return viewGroup;
    }

    @Override
    public void bind(Object state) {

    }

    @Override
    public synchronized void unbind() {
        log.info("unbind");
        // Repeat calls return early, so teardown runs once per createView.
        if (unbound)
            return;

        unbound = true;
        stopped = true;

        EventBus.curlPage().setPaused(false);
        if (containers != null) {
            ViewGroup group = containers.getLockContainer();
            if (group != null) {
                group.setOnLongClickListener(null);
            }
            // Releasing empties every slot. containers is then set to null, which the delayed
            // tasks in createView check.
            containers.releaseContainers();
            containers = null;
        }

        EventBus.curlPage().returnCurWallpaper();
        EventBus.curlPage().setListener(null);
        EventBus.curlPage().destroy();

        EventBus.personalPanel().reset();
        EventBus.spotifyPanel().release();
        callback = null;
        cardContainer = null;
        rootView = null;
        passwordView = null;
    }

    @Override
    public void triggerLoad(String text) {
        log.info("[triggerLoad] wallpaperId:{}", text);
        if (cardContainer != null) {
            // Only the card's current id changes here; unlike refreshLockScreen, no wallpaper is
            // reloaded.
            cardContainer.setCurrentId(text);
        }

        if (!EventBus.curlPage().isEnable()) {
            log.debug("CurlPage disable return");
        }
    }

    @Override
    public void showPasswordView(ActionFilter filterAction, FilterCallback filter) {
        // The password panel is created on the first filter, then shown by setting it VISIBLE.
        if (passwordView == null) {
            initPasswordContainer(filterAction);
        }

        if (passwordView != null) {
            passwordView.setFilter(filter);
            passwordView.setLevel(View.VISIBLE);

        }

        // The touch areas are refreshed even when no password view could be created.
        TouchController.refreshPanelTouchAll();
    }

    @Override
    public void setSurfaceVisibility(int level) {
        if (cardContainer != null) {
            cardContainer.setSurfaceVisibility(level);
        } else {
            log.error(LogOwner.zhangbo, "cardContainer == null ! ");
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener tl) {
        if (containers != null) {
            ((ProtectLongClickRelativeLayout) containers.getLockContainer()).setMyOnTouchListener(tl);
        } else {
            log.error(LogOwner.zhangbo, "lockContainer == null !");
        }
    }

    @Override
    public void setVisible(boolean visible) {
        EventBus.getInstance().post(new EventMessage(true, visible));
    }

    @Override
    public void onBackPressed() {
        log.info("[backCurrentView()]");
        if (handleBackPressed()) {
            return;
        }

        log.info("[onBackPressed()]");
        // With the lock setting off (curl mode), back also unlocks; in both branches the current
        // wallpaper is returned.
        boolean curlEnable = !EventBus.lockSettings().isEnable();
        if (curlEnable) {
            log.info("[onBackPressed()] isIsolateCurlMode [unlock]");
            EventBus.curlPage().returnCurWallpaper();
            EventBus.lockSettings().unlock(null);
        } else {
            log.info("[onBackPressed()] [returnCurWallpaper]");
            EventBus.curlPage().returnCurWallpaper();
        }
    }

    @Override
    public void refreshLockScreen(String wallpaperID) {
        log.info("[refreshLockScreen] wallpaperID：{} ", wallpaperID);
        if (cardContainer != null) {
            cardContainer.setCurrentId(wallpaperID);

            // The flag is computed before the delay, so the posted task uses the lock setting as
            // it was at refresh time.
            final boolean isEnabled = refreshWallpaperList(wallpaperID);
            EventBus.curlPage().setLoading(false);

            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.curlPage().setVisible(isEnabled);
                    TouchController.refreshCurlTouchAll();
                    TouchController.refreshPanelTouchAll();
                }
            }, 500);
        }
    }

    @Override
    public void onHomeDown() {
        log.info("[onHomeDown]");

        // Setting stopped makes the next onNewIntent call refresh even for the same id.
        stopped = true;
        EventBus.curlPage().returnCurWallpaper();

        if (rootView != null) {
            if (EventBus.personalPanel().isPanelShown()) {
                log.info("[onBackPressed()] [lockScreenMainProvider.performWebViewBack();]");
                EventBus.personalPanel().performBack();
            }
        }
    }

    @Override
    public boolean onNewIntent(String id) {
        log.info("onNewIntent isUnLock：{} isUnbind:{}", stopped, unbound);
        // resumeTask is posted on every call, even when no refresh follows.
        TaskScheduler.getInstance().post(resumeTask);

        String wallpaperId = null;

        if (EventBus.curlPage().isEnable()) {
            wallpaperId = EventBus.curlPage().getWallpaperManager().getCurrentId();
        }
        // A refresh happens after a stop or when the id changes, and never after unbind. For
        // example, with current id "a", id "b" and not stopped, show is true; with id null and not
        // stopped, it is false. With the curl page disabled, the current id stays null, so any
        // non-null id refreshes.
        boolean show = (stopped || (id != null && !id.equals(wallpaperId))) && !unbound;
        if (show) {
            // stopped is cleared, so a repeated intent with the same id does not refresh again.
            stopped = false;
            refreshLockScreen(id);

            ensureCurlPage();
        }
        if (EventBus.curlPage().isCashSlideShown()) {
            log.info("hideCashSlide returnCurWallpaper");
            EventBus.curlPage().returnCurWallpaper();
        }
        // The password panel is hidden on every new intent.
        hidePasswordView();
        return show;
    }

    @Override
    public void pause() {
        FrameTimer.mark();
        // Pause does nothing once unbind has cleared the containers.
        if (containers != null) {
            EventBus.curlPage().setPaused(true);
            if (cardContainer != null) {
                cardContainer.pause();
            }
            log.info("pause time4:{}", FrameTimer.elapsed());

            // The personal panel is hidden through execute() only when it implements Action.
            if (EventBus.personalPanel() instanceof Action) {
                log.info("[pause()] [invoke ISwitchablePanel.hide()]");
                ((Action) EventBus.personalPanel()).execute();
            } else {
                log.warn("[pause()] [personalProvider is not instance of ISwitchablePanel] [personalView can't hide]");
            }

            log.info("pause time6:{}", FrameTimer.elapsed());
            EventBus.curlPage().pause();
            log.info("pause time5:{}", FrameTimer.elapsed());
        }
    }

    @Override
    public void onPause() {
        EventBus.getInstance().post(new EventMessage(false, false));
    }

    @Override
    public void resume() {
        log.info("[onResume]");
        if (containers == null) {
            log.error(LogOwner.zhangbo, "[onResume] lockContainer is null");

            return;
        }

        if (!EventBus.cashSlide().isShown()) {
            // The curl page is shown again unless the cash slide is showing.
            EventBus.curlPage().setLevel(View.VISIBLE);
        }

        EventBus.curlPage().setPaused(false);
        // The curl view is taken out of slot 10 here, and resumeTask puts it back 500 ms later if
        // the slot is still empty.
        containers.removeViewFromContainer(10,
                EventBus.curlPage().getView());
        TaskScheduler.getInstance().postDelayed(resumeTask, 500);

        if (cardContainer != null) {
            cardContainer.resume();
        }
    }

    @Override
    public void stop() {

        log.info("onStop");
        stopped = true;
        // The curl page is unpaused here only when there is no cover app.
        if (!AppContext.getLockScreenProvider().hasCoverApp()) {
            EventBus.curlPage().setPaused(false);
        }
    }

    @Override
    public boolean isPasswordShown() {
        if (passwordView != null && passwordView.getLevel() == View.VISIBLE)
            return true;
        else
            return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
