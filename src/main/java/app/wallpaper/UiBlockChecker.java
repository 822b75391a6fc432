/*
 * Watchdog thread that samples the main thread's stack every 30 ms to find UI blocking. When the
 * top frame is not in MessageQueue or Surface, it formats the stack. A report is logged only when
 * two samples in a row give the same text and an app frame was found. ApplicationStatus.onCreate
 * starts it as a daemon thread, and its loop never ends.
 */
package app.wallpaper;

import android.os.Looper;

class UiBlockChecker extends Thread {
    private Logger logger;

    UiBlockChecker() {
        this.logger = LoggerFactory.getLogger(UiBlockChecker.class);
    }

    @Override
    public void run() {
        Thread target = Looper.getMainLooper().getThread();
        // Holds the previous formatted trace and is replaced only when a sample differs, so a
        // stack that stays the same is logged on every later sample.
        String lastTrace = null;
        while (true) {
            try {
                // An interrupt is logged, and sampling goes on.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                logger.error(LogOwner.nibaogang, "", e);
            }
            StackTraceElement[] tracks = target.getStackTrace();
            // A top frame in MessageQueue means the main thread is waiting for messages, so such
            // samples are skipped.
            if ("android.os.MessageQueue".equals(tracks[0].getClassName()) == false
                    && "android.view.Surface".equals(tracks[0].getClassName()) == false) {
                StringBuilder builder = new StringBuilder();
                builder.append("==========方法阻塞开始=========\r\n");
                boolean display = false;
                for (StackTraceElement element : tracks) {
                    builder.append(element.getClassName()).append(".");
                    builder.append(element.getMethodName()).append("()[").append(element.getLineNumber()).append("]\r\n");
                    String className = element.getClassName();
                    // display turns on at the first frame from the app's package prefixes. If that
                    // frame is the GL surface class or Utility, formatting stops there instead,
                    // and nothing is logged.
                    if (display == false) {
                        if (className.startsWith("com.selrorix") || className.startsWith("com.fenrovel") || className.startsWith("app.wallpaper")) {
                            if (className.startsWith("com.selrorix.render.lib.SelrorixSystemGlSurfac") == false) {
                                if ("com.selrorix.common.lib.util.Utility".equals(className)) {
                                    break;
                                } else {
                                    display = true;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                builder.append("==========方法阻塞结束=========");
                String lastBuilder = builder.toString();
                // Logging needs the same stack on two samples in a row, about 30 ms apart, which
                // filters out short one-off stalls.
                if (lastBuilder.equals(lastTrace) == false) {
                    lastTrace = lastBuilder;
                } else {
                    if (display) logger.error(LogOwner.nibaogang, builder.toString());
                }
            }
        }
    }
}
