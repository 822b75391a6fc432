package app.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenrovel.component.service.TaskServiceProvider;

public class SelrorixTaskService extends BaseService {

    final TaskServiceProvider provider;

    public SelrorixTaskService(TaskServiceProvider provider) {
        super();
        this.provider = provider;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        TaskServiceProvider.getLogger().info(
                "selrorixTaskOnStartCommand intent={}", intent.toUri(0));

        // New work arrived, so the pending self-kill task is cancelled.
        TaskScheduler.getInstance().cancel(TaskServiceProvider.getKillSelfTask(provider));

        SelrorixTaskRunnable runnable = new SelrorixTaskRunnable(provider, intent);
        // Added before execute. Otherwise the runnable could finish and remove itself before it
        // was counted.
        TaskServiceProvider.getScheduler(provider).add(runnable);
        TaskServiceProvider.getExecutor(provider).execute(runnable);
        // Not restarted with a null intent after being killed, so the intent used above is
        // present.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BinderFactory.create();
    }

}
