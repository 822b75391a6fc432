/*
 * Creates the tagged values that cards and the host exchange as actions, and writes and reads them
 * in one Parcel format. Every value writes an int tag first. read switches on that tag and
 * recurses for maps and arrays, so nested values round-trip at any depth. The concrete classes are
 * private, so values come only from the static factories or from read, and maps and arrays are
 * filled after creation through put or add.
 */
package com.selrorix.plugin.card.impl.action;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the action values. Parcel layout: a type tag, then the value.
 */
public final class ActionCreator {
    /**
     * Tags written ahead of each value. read and every writeToParcel must use the same numbers.
     */
    private static final int STRING = 0, BOOLEAN = 1, INTEGER = 2, DOUBLE = 3, MAP = 4, ARRAY = 5;

    private ActionCreator() {
    }

    public static IActionMap createActionMap() {
        return new ActionMap();
    }

    public static IActionArray createActionArray() {
        return new ActionArray();
    }

    public static IAction createStringAction(String value) {
        return new Value(STRING, value);
    }

    public static IAction createBooleanAction(boolean value) {
        return new BooleanValue(value);
    }

    public static IAction createIntegerAction(int value) {
        return new Value(INTEGER, value);
    }

    public static IAction createDoubleAction(double value) {
        return new Value(DOUBLE, value);
    }

    /**
     * Reads one tagged value and recurses for nested ones. For example, a map with action "a",
     * event null and the single entry "k" to integer 7 is read from the sequence 4, "a", null, 1,
     * "k", 2, 7.
     */
    static IAction read(Parcel in) {
        int type = in.readInt();
        switch (type) {
            case STRING:
                return new Value(STRING, in.readString());
            case BOOLEAN:
                return new BooleanValue(in.readInt() != 0);
            case INTEGER:
                return new Value(INTEGER, in.readInt());
            case DOUBLE:
                return new Value(DOUBLE, in.readDouble());
            case MAP: {
                ActionMap map = new ActionMap();
                map.action = in.readString();
                map.event = in.readString();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String key = in.readString();
                    // Entries go into the map in parcel order, and a repeated key keeps the last
                    // value read.
                    map.values.put(key, read(in));
                }
                return map;
            }
            case ARRAY: {
                ActionArray array = new ActionArray();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    array.values.add(read(in));
                }
                return array;
            }
            default:
                // An unknown tag stops the read, since the bytes after it cannot be interpreted.
                throw new IllegalArgumentException("unknown action type " + type);
        }
    }

    /**
     * toString shows getStringValue, so logging a value prints its content.
     */
    private abstract static class Base implements IAction {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return getStringValue();
        }
    }

    /**
     * Holds a STRING, INTEGER or DOUBLE value. Booleans, maps and arrays have their own classes.
     */
    private static class Value extends Base {
        private final int type;
        private final Object value;

        Value(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String getStringValue() {
            // Only a null string gives null. Numbers are never null because the factories box
            // primitives.
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(type);
            switch (type) {
                case STRING:
                    out.writeString((String) value);
                    break;
                case INTEGER:
                    out.writeInt((Integer) value);
                    break;
                // Only DOUBLE reaches this branch, because no other tag is ever given to a Value.
                default:
                    out.writeDouble((Double) value);
                    break;
            }
        }
    }

    /**
     * Kept separate so that getBoolean can recognise booleans through IBooleanAction. It is
     * written as the int 1 or 0.
     */
    private static class BooleanValue extends Base implements IBooleanAction {
        private final boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        @Override
        public boolean getBooleanValue() {
            return value;
        }

        @Override
        public String getStringValue() {
            return String.valueOf(value);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(BOOLEAN);
            out.writeInt(value ? 1 : 0);
        }
    }

    private static class ActionMap extends Base implements IActionMap {
        /**
         * LinkedHashMap keeps insertion order, so writeToParcel emits entries in the order they
         * were put and read rebuilds them in that same order.
         */
        private final Map<String, IAction> values = new LinkedHashMap<>();
        private String action;
        private String event;

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public void setAction(String action) {
            this.action = action;
        }

        @Override
        public String getEvent() {
            return event;
        }

        @Override
        public void setEvent(String event) {
            this.event = event;
        }

        @Override
        public void put(String key, IAction value) {
            // Putting an existing key replaces its value.
            values.put(key, value);
        }

        @Override
        public IAction getValueByKey(String key) {
            return values.get(key);
        }

        @Override
        public String getString(String key, String defValue) {
            IAction value = values.get(key);
            // A present key whose string value is null returns null, not defValue.
            return value != null ? value.getStringValue() : defValue;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            IAction value = values.get(key);
            // Only a boolean action counts. A key holding the string "true" still returns
            // defValue.
            return value instanceof IBooleanAction ? ((IBooleanAction) value).getBooleanValue() : defValue;
        }

        @Override
        public IActionMap getActionMap(String key) {
            IAction value = values.get(key);
            // A key holding a non-map value returns null, the same as a missing key.
            return value instanceof IActionMap ? (IActionMap) value : null;
        }

        @Override
        public String getStringValue() {
            return "{event=" + event + ", action=" + action + ", " + values + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(MAP);
            out.writeString(action);
            out.writeString(event);
            // The count goes before the entries so that read knows how many key and value pairs
            // follow.
            out.writeInt(values.size());
            for (Map.Entry<String, IAction> e : values.entrySet()) {
                out.writeString(e.getKey());
                // Each nested value writes its own tag, which lets read pick its type.
                e.getValue().writeToParcel(out, flags);
            }
        }
    }

    private static class ActionArray extends Base implements IActionArray {
        private final List<IAction> values = new ArrayList<>();

        @Override
        public void add(IAction action) {
            values.add(action);
        }

        @Override
        public IAction[] getValues() {
            // Returns a new array, so changes to it do not touch the list.
            return values.toArray(new IAction[0]);
        }

        @Override
        public String getStringValue() {
            return values.toString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(ARRAY);
            // As with maps, the count comes first, followed by each element with its own tag.
            out.writeInt(values.size());
            for (IAction a : values) {
                a.writeToParcel(out, flags);
            }
        }
    }
}
