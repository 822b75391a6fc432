package app.wallpaper;

/**
 * Tag of a download task; the notification's pause, resume and cancel broadcasts name a task by
 * this tag's text (its name).
 */
public class TaskTag {
    private final String name;

    public TaskTag(String name, Object owner, Object extra) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
