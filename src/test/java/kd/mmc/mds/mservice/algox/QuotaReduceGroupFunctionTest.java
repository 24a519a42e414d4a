/*
 * Checks how QuotaReduceGroupFunction splits each node's total quantity among its quota rows.
 * Every row shares one date, base unit and org, and the reduce helper records each collected row
 * as id and quantity, so each expectation fixes both the output order and the amounts.
 */
package kd.mmc.mds.mservice.algox;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

public class QuotaReduceGroupFunctionTest {
    /**
     * One fixed date for every row, so the node is set by the material alone.
     */
    private static final Date DAY = new Date(0L);

    private final RowMeta rowMeta = new RowMeta(
            new String[] {"id", "fmaterialid", "fbaseunitid", "fdatenode", "ffcqty", "fprodorg", "totalQty", "quotaId", "quotamod"},
            new DataType[] {DataType.LongType, DataType.LongType, DataType.LongType, DataType.DateType, DataType.BigDecimalType,
                    DataType.LongType, DataType.BigDecimalType, DataType.LongType, DataType.BigDecimalType});
    private final QuotaReduceGroupFunction function = new QuotaReduceGroupFunction(rowMeta, Arrays.asList("quotamod", "quotaId"));

    private RowX row(long id, long material, int qty, int total, Long quotaId, String ratio) {
        Object[] values = {id, material, 3L, DAY, new BigDecimal(qty), 4L, new BigDecimal(total), quotaId, new BigDecimal(ratio)};
        RowX row = new RowX(values.length);
        for (int i = 0; i < values.length; i++) {
            row.set(i, values[i]);
        }
        return row;
    }

    /** Reduces the rows and gives each result row as "id:ffcqty". */
    private List<String> reduce(RowX... rows) {
        List<String> out = new ArrayList<>();
        // Index 4 is ffcqty in the result layout.
        function.reduce(Arrays.asList(rows), row -> out.add(row.get(0) + ":" + row.get(4)));
        return out;
    }

    @Test
    public void splitsTotalInRatioOrder() {
        // Quota rows come out by ascending ratio (0.2, 0.3, 0.5). The first two keep 30 each, and
        // the last row gets the remaining 100 − 60 = 40 instead of 50.
        assertEquals(Arrays.asList("2:30", "3:30", "1:40"),
                reduce(row(1, 1, 50, 100, 11L, "0.5"), row(2, 1, 30, 100, 12L, "0.2"), row(3, 1, 30, 100, 13L, "0.3")));

        RowMeta result = function.getResultRowMeta();
        // totalQty is gone from the result. quotamod is expected at index 6 and the quotaId value
        // at 7, the order in which they are named in the constructor's list.
        assertEquals(8, result.getFieldCount());
        assertEquals(4, result.getFieldIndex("ffcqty"));
        assertEquals(6, result.getFieldIndex("quotamod"));
        assertEquals(DataType.DateType, result.getField("fdatenode").getDataType());
        assertEquals(DataType.BigDecimalType, result.getField("quotamod").getDataType());
        assertEquals(DataType.LongType, result.getField("quotaId").getDataType());
        List<RowX> out = new ArrayList<>();
        function.reduce(Arrays.asList(row(1, 1, 50, 100, 11L, "0.5")), out::add);
        assertEquals(new BigDecimal("0.5"), out.get(0).get(6));
        assertEquals(11L, out.get(0).get(7));
    }

    @Test
    public void lastRowTakesShortfall() {
        // The last row is raised from 30 to 100 − 30 = 70, so the node sums to its total.
        assertEquals(Arrays.asList("1:30", "2:70"), reduce(row(1, 1, 30, 100, 11L, "0.3"), row(2, 1, 30, 100, 12L, "0.4")));
    }

    @Test
    public void rowPassingTotalIsCut() {
        // After the first 60, the second row is cut to 40 and the third to 0, so the node sums to
        // 100.
        assertEquals(Arrays.asList("1:60", "2:40", "3:0"),
                reduce(row(1, 1, 60, 100, 11L, "0.3"), row(2, 1, 60, 100, 12L, "0.4"), row(3, 1, 60, 100, 13L, "0.5")));
    }

    @Test
    public void rowsWithoutQuotaPassThrough() {
        // Rows with a null or zero quotaId come first with their quantities unchanged. The only
        // quota row then takes the whole total of 100.
        assertEquals(Arrays.asList("2:25", "3:5", "1:100"),
                reduce(row(1, 1, 60, 100, 11L, "0.3"), row(2, 1, 25, 100, null, "0.4"), row(3, 1, 5, 100, 0L, "0.5")));
    }

    @Test
    public void eachNodeAddsUpToItsOwnTotal() {
        // Materials 1 and 2 are split separately in one call: 30 + 70 = 100 and 10 + 5 = 15.
        assertEquals(Arrays.asList("1:30", "2:70", "3:10", "4:5"),
                reduce(row(1, 1, 30, 100, 11L, "0.1"), row(2, 1, 30, 100, 12L, "0.2"),
                        row(3, 2, 10, 15, 21L, "0.5"), row(4, 2, 10, 15, 22L, "0.6")));
    }
}
