// Stand-in for com.ibimuyu.lockscreen.meizu.LockscreenServiceImpl of the vendor lockscreen SDK, which
// is outside: it builds a plain view for a lockscreen file; home action, pause and resume do nothing.
package app.wallpaper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;

public class ServiceImpl {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void setHomeAction(Runnable homeAction) {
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
    }

    public void resume(boolean ui) {
    }
}
