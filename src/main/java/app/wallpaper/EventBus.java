package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock screen's event bus and the locator of the parts of its view tree: the curl page, the
 * personal, password, spotify and notification panels, the cash slide and the lock settings (the
 * lockscreen module). Subscribers get every posted message, every action sent and every broadcast
 * the receiver manager takes.
 */
public class EventBus {
    private static final Logger log = LoggerFactory.getLogger(EventBus.class);
    private static final EventBus instance = new EventBus();
    private static final CurlPage curlPage = new CurlPage();
    private static final PersonalPanel personalPanel = new PersonalPanel();
    private static final PasswordPanel passwordPanel = new PasswordPanel();
    private static final SpotifyPanel spotifyPanel = new SpotifyPanel();
    private static final NotificationPanel notificationPanel = new NotificationPanel();
    private static final CashSlide cashSlide = new CashSlide();
    private static final ReceiverManager receiverManager = new ReceiverManager();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private volatile Object currentData;

    /**
     * A subscriber of the bus: gets each EventMessage posted and each action map sent.
     */
    public interface Subscriber {
        void onEvent(Object event);
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Subscriber subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void post(EventMessage message) {
        dispatch(message);
    }

    public void send(IActionMap actionMap) {
        dispatch(actionMap);
    }

    /**
     * The last message or action that went over the bus.
     */
    public Object getCurrentData() {
        return currentData;
    }

    private void dispatch(Object event) {
        currentData = event;
        log.debug("dispatch {} to {} subscribers", event, subscribers.size());
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }

    public static CurlPage curlPage() {
        return curlPage;
    }

    public static PersonalPanel personalPanel() {
        return personalPanel;
    }

    public static PasswordPanel passwordPanel() {
        return passwordPanel;
    }

    public static SpotifyPanel spotifyPanel() {
        return spotifyPanel;
    }

    public static NotificationPanel getNotificationLocker() {
        return notificationPanel;
    }

    public static CashSlide cashSlide() {
        return cashSlide;
    }

    public static ILockScreenProvider lockSettings() {
        return AppContext.getLockScreenProvider();
    }

    public static ReceiverManager getReceiverManager() {
        return receiverManager;
    }

    /**
     * The page-curl wallpaper pager of the lock screen: the page view (curlpage_container), the
     * view above the panels (curlpage_else_container) and the wallpaper id it shows. It is
     * enabled with its module (curlpage) unless the lock screen disables it.
     */
    public static class CurlPage {
        private View pageView;
        private View elseView;
        private ListenerMarker listener;
        private final List<TaskMarker> touchListeners = new CopyOnWriteArrayList<>();
        private boolean curlDisabled;
        private boolean paused;
        private boolean loading;
        private boolean curlTouch = true;
        private boolean curling;
        private String currentId;

        public boolean isEnable() {
            return ModuleName.curlpage.isEnabled() && !curlDisabled;
        }

        public void setCurlDisabled(boolean disabled) {
            curlDisabled = disabled;
        }

        public View createView(Context context, boolean attached) {
            pageView = new FrameLayout(context);
            elseView = new FrameLayout(context);
            return pageView;
        }

        public View getView() {
            return elseView;
        }

        public void setListener(ListenerMarker listener) {
            this.listener = listener;
        }

        public void addListener(TaskMarker touchListener) {
            touchListeners.add(touchListener);
        }

        public CurlPage getWallpaperManager() {
            return this;
        }

        public String getCurrentId() {
            return currentId;
        }

        /**
         * Shows the wallpaper of the id; with the lock enabled the page does not curl to others.
         */
        public void loadWallpaper(String id, boolean lockEnable) {
            log.info("curl page load {} lock:{}", id, lockEnable);
            currentId = id;
            curling = false;
        }

        public void setVisible(boolean visible) {
            if (pageView != null) {
                pageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setLevel(int level) {
            if (pageView != null) {
                pageView.setVisibility(level);
            }
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setCurlTouch(boolean curlTouch) {
            this.curlTouch = curlTouch;
        }

        public boolean isCurling() {
            return curling;
        }

        /**
         * Turns the page back to the current wallpaper.
         */
        public void returnCurWallpaper() {
            curling = false;
        }

        public boolean isCashSlideShown() {
            return cashSlide.isShown();
        }

        public void resume() {
            paused = false;
        }

        public void pause() {
            paused = true;
        }

        public void destroy() {
            pageView = null;
            elseView = null;
            touchListeners.clear();
        }
    }

    /**
     * A panel: one plain view, shown while it is visible.
     */
    static class Panel {
        View view;

        public View createView(Context context) {
            view = new FrameLayout(context);
            view.setVisibility(View.GONE);
            return view;
        }

        boolean isViewShown() {
            return view != null && view.getVisibility() == View.VISIBLE;
        }

        void hideView() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The personal panel (personal_container); hiding it is its action.
     */
    public static class PersonalPanel extends Panel implements Action {
        public boolean isPanelShown() {
            return isViewShown();
        }

        public void performBack() {
            hideView();
        }

        @Override
        public void execute() {
            hideView();
        }

        public void reset() {
            hideView();
            view = null;
        }
    }

    public static class SpotifyPanel extends Panel {
        public void release() {
            view = null;
        }
    }

    /**
     * The notification locker panel (notification_locker_container): touches go to it while it
     * is shown.
     */
    public static class NotificationPanel extends Panel {
        public boolean isLocked() {
            return isViewShown();
        }
    }

    /**
     * This build holds no cash slide: it is never enabled or shown.
     */
    public static class CashSlide {
        public boolean isEnable() {
            return false;
        }

        public boolean isShown() {
            return false;
        }
    }

    public static class PasswordPanel {
        public PasswordView create() {
            return new PasswordLayout(AppContext.getContext());
        }
    }

    /**
     * The password panel's view (password_container).
     */
    static class PasswordLayout extends FrameLayout implements PasswordView {
        private PasswordCallback passwordListener;
        private CallbackMarker lockCallback;
        private FilterCallback filter;

        PasswordLayout(Context context) {
            super(context);
        }

        @Override
        public void setPasswordListener(PasswordCallback listener) {
            passwordListener = listener;
        }

        @Override
        public void setLevel(int level) {
            setVisibility(level);
        }

        @Override
        public int getLevel() {
            return getVisibility();
        }

        @Override
        public void setLockCallback(CallbackMarker callback) {
            lockCallback = callback;
        }

        @Override
        public void setFilter(FilterCallback filter) {
            this.filter = filter;
        }
    }

    /**
     * Hands out the receiver that puts broadcasts (storage state changes) on the bus.
     */
    public static class ReceiverManager {
        private final IntentReceiver receiver = new IntentReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                instance.dispatch(intent);
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        };

        public IntentReceiver getReceiver() {
            return receiver;
        }
    }
}
