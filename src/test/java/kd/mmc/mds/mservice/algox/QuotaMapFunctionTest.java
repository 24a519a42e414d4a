/*
 * Checks QuotaMapFunction one row at a time: the quantity is multiplied by the ratio and rounded
 * to the row's precision in the way the code field selects. An empty org is filled with the
 * default 900, and every other field keeps its value. The helper fixes id at 5, so each test
 * varies only the inputs it checks.
 */
package kd.mmc.mds.mservice.algox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

public class QuotaMapFunctionTest {
    private final RowMeta rowMeta = new RowMeta(
            new String[] {"id", "qty", "ratio", "org", "precision", "code"},
            new DataType[] {DataType.LongType, DataType.BigDecimalType, DataType.BigDecimalType,
                    DataType.LongType, DataType.IntegerType, DataType.StringType});
    private final QuotaMapFunction function = new QuotaMapFunction(rowMeta, "qty", "ratio", "org", "precision", "code", 900L);

    private RowX map(String qty, String ratio, Long org, Integer precision, String code) {
        RowX row = new RowX(6);
        row.set(0, 5L);
        row.set(1, qty == null ? null : new BigDecimal(qty));
        row.set(2, ratio == null ? null : new BigDecimal(ratio));
        row.set(3, org);
        row.set(4, precision);
        row.set(5, code);
        return function.map(row);
    }

    @Test
    public void scalesQuantityFillsOrgAndCopiesTheRest() {
        RowX row = map("100", "0.3", null, 0, "2");
        // BigDecimal equality also compares scale, so this checks the exact precision: 100 × 0.3
        // at precision 0 must be 30, not 30.0.
        assertEquals(new BigDecimal("30"), row.getBigDecimal(1));
        assertEquals(new BigDecimal("0.3"), row.getBigDecimal(2));
        assertEquals(Long.valueOf(900), row.getLong(3));
        assertEquals(Long.valueOf(5), row.getLong(0));
        assertEquals(Integer.valueOf(0), row.getInteger(4));
        assertEquals("2", row.getString(5));
        assertEquals(Long.valueOf(7), map("100", "0.3", 7L, 0, null).getLong(3));
        // The map function is expected to hand back the input layout itself rather than build a
        // new one.
        assertSame(rowMeta, function.getResultRowMeta());
    }

    @Test
    public void roundsByCode() {
        // 7 × 0.35 = 2.45 and 7 × 0.32 = 2.24 at precision 1
        assertEquals(new BigDecimal("2.4"), map("7", "0.35", 1L, 1, "2").getBigDecimal(1));
        assertEquals(new BigDecimal("2.5"), map("7", "0.35", 1L, 1, "1").getBigDecimal(1));
        assertEquals(new BigDecimal("2.5"), map("7", "0.35", 1L, 1, null).getBigDecimal(1));
        assertEquals(new BigDecimal("2.3"), map("7", "0.32", 1L, 1, "3").getBigDecimal(1));
        assertEquals(new BigDecimal("2.2"), map("7", "0.32", 1L, 1, "").getBigDecimal(1));
    }

    @Test
    public void emptyQuantityRatioAndPrecision() {
        // A null quantity counts as zero and keeps scale 2. A null ratio counts as one and is
        // written back into the row. A null precision rounds 12.5 to 13.
        assertEquals(new BigDecimal("0.00"), map(null, "0.5", 1L, 2, null).getBigDecimal(1));
        RowX row = map("12.5", null, 1L, null, null);
        assertEquals(new BigDecimal("13"), row.getBigDecimal(1));
        assertEquals(BigDecimal.ONE, row.getBigDecimal(2));
    }
}
