package app.wallpaper;

/**
 * Tag of a download task; the notification's pause, resume and cancel broadcasts name a task by
 * this tag's text (its name).
 */
public class TaskTag {
    private final String name;
    private final Object owner;
    private final Object extra;

    public TaskTag(String name, Object owner, Object extra) {
        this.name = name;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskTag && String.valueOf(name).equals(String.valueOf(((TaskTag) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
