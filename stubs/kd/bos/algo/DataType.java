package kd.bos.algo;

/**
 * Stand-in for the platform's DataType, so that the functions build and run outside the
 * platform. Only the types that the functions and the example use.
 */
public enum DataType {
    LongType, IntegerType, BigDecimalType, StringType, DateType
}
