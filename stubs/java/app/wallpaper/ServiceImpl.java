// Stand-in for com.ibimuyu.lockscreen.meizu.LockscreenServiceImpl of the vendor lockscreen SDK, which
// is outside: it builds a plain view for a lockscreen file and keeps the paused state and the home
// action.
package app.wallpaper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;

public class ServiceImpl {
    private Context context;
    private Runnable homeAction;
    private boolean paused;

    public void init(Context context) {
        this.context = context;
    }

    public void setHomeAction(Runnable homeAction) {
        this.homeAction = homeAction;
    }

    public View loadView(String name, FileInputStream in, boolean fullScreen, boolean unlockable) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
        FrameLayout view = new FrameLayout(context);
        view.setTag(name);
        return view;
    }

    public void pause() {
        paused = true;
    }

    public void resume(boolean ui) {
        paused = false;
    }
}
