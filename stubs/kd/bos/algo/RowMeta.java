package kd.bos.algo;

/**
 * Stand-in for the platform's RowMeta, the layout of a row: field names and their types by
 * position. It lets the functions build and run outside the platform.
 */
public class RowMeta {
    private final String[] names;
    private final DataType[] types;

    public RowMeta(String[] names, DataType[] types) {
        this.names = names;
        this.types = types;
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown field: " + name);
    }

    public int getFieldCount() {
        return names.length;
    }

    public Field getField(String name) {
        return new Field(types[getFieldIndex(name)]);
    }
}
