package kd.bos.algo;

/**
 * Stand-in for the platform's Field, so that the functions build and run outside the platform.
 */
public class Field {
    private final DataType dataType;

    public Field(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
