/*
 * A statistic map backed by an EventData that stores each accepted value in its string form.
 */
package app.wallpaper;

class UaMapImpl implements StatisticData {
    /**
     * When true, putValue refuses writes. The refusal is caught and logged, not thrown to the
     * caller.
     */
    private boolean closed;
    private EventData data;

    UaMapImpl() {
        this.data = new EventData();
        this.closed = false;
    }

    public EventData getData() {
        return this.data;
    }

    public StatisticData withName(String type) {
        // The name is stored under the ua_action key.
        return putValue("ua_action", type);
    }

    public StatisticData put(String key, Object value) {
        return putValue(key, value);
    }

    public UaMapImpl putValue(String key, Object value) {
        try {
            if (this.closed) {
                throw new RuntimeException("UaMap is close");
            }
            // Null values and values whose string form is empty are skipped, which leaves any
            // earlier value for the key in place. For example, put("id", 7) stores "7".
            if (value != null) {
                String valString = String.valueOf(value);
                if (!StringUtils.isEmpty(valString)) {
                    this.data.put(key, valString);
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).error(LogOwner.nibaogang, t);
        }
        return this;
    }
}
