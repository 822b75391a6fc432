package app.wallpaper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pending objects are held in a HashSet, so an object added twice counts once.
 */
public class TaskSignalQueue implements SignalQueue {

    private static Logger logger = LoggerFactory
            .getLogger(TaskSignalQueue.class);

    private final QueueEmptyListener listener;

    private Set set = new HashSet();

    private Lock lock = new ReentrantLock();

    // constructor with an queue empty listener.
    public TaskSignalQueue(QueueEmptyListener onListener) {
        listener = onListener;
    }

    /**
     * get signal size.
     */
    @Override
    public int size() {
        // Returns 0 if reading the size throws.
        int size = 0;
        logger.debug("size");
        try {
            lock.lock();
            if (set != null) {
                size = set.size();
            }
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "",
                    e);
        } finally {
            lock.unlock();
        }
        return size;
    }

    /**
     * add signal.
     */
    @Override
    public synchronized void add(Object obj) {

        logger.debug("TaskSignalQueue-add {}", obj);
        try {
            lock.lock();
            // Null objects are ignored.
            if (obj != null) {
                set.add(obj);
            }
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "",
                    e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * remove signal.
     */
    @Override
    public synchronized void remove(Object obj) {
        logger.debug("TaskSignalQueue-remove {}", obj);
        try {
            lock.lock();
            set.remove(obj);

            // call the queueEmptyListener when queue is empty.
            if (set.size() == 0) {
                logger.debug("TaskSignalQueue- call empty");
                if (listener != null) {
                    // The listener runs on the removing thread with the lock held. Calls back into
                    // this queue from that thread still work because the lock is reentrant.
                    listener.onEmpty();
                }
            }
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "",
                    e);
        } finally {
            lock.unlock();
        }
    }
}
