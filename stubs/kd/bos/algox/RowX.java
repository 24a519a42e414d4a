package kd.bos.algox;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the platform's RowX, a row of values by position, so that the functions build and
 * run outside the platform. The typed getters give the stored value.
 */
public class RowX {
    private final Object[] values;

    public RowX(int fieldCount) {
        this.values = new Object[fieldCount];
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public BigDecimal getBigDecimal(int index) {
        return (BigDecimal) values[index];
    }

    public Long getLong(int index) {
        return (Long) values[index];
    }

    public Integer getInteger(int index) {
        return (Integer) values[index];
    }

    public String getString(int index) {
        return (String) values[index];
    }

    public Date getDate(int index) {
        return (Date) values[index];
    }
}
