/*
 * Splits a total quantity across a group's quota rows so that, within each material and date node,
 * the emitted quantities add up to that dimension's total. Rows are buffered, sorted by ascending
 * quota factor and walked once. Each quota row is held as the pending row until the next quota row
 * arrives, then emitted. The running sum in qty, the pending row and its material, date and total
 * are shared across iterations. Rows without a quota id bypass this and are emitted at once with
 * their own quantity. Output rows have six fixed columns followed by the extra alias columns.
 */
package kd.mmc.mds.mservice.algox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

public class QuotaReduceGroupFunction extends GroupReduceFunction {
    private static final long serialVersionUID = 640177612772637307L;

    private final RowMeta rowMeta;
    private final RowMeta oldRowMeta;
    private final List<String> extAlias;

    public QuotaReduceGroupFunction(RowMeta rowMeta, List<String> extAlias) {
        this.extAlias = extAlias;
        this.oldRowMeta = rowMeta;
        this.rowMeta = buildResultRowMeta();
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector out) {
        int idIndex = oldRowMeta.getFieldIndex("id");
        int materialidIndex = oldRowMeta.getFieldIndex("fmaterialid");
        int baseunitidIndex = oldRowMeta.getFieldIndex("fbaseunitid");
        int datenodeIndex = oldRowMeta.getFieldIndex("fdatenode");
        int fcqtyIndex = oldRowMeta.getFieldIndex("ffcqty");
        int prodorgIndex = oldRowMeta.getFieldIndex("fprodorg");
        int totalQtyIndex = oldRowMeta.getFieldIndex("totalQty");
        int quotaIdIndex = oldRowMeta.getFieldIndex("quotaId");

        RowX preRow = null;
        Long preFmaterialid = 0L;
        Date preDatenode = null;
        BigDecimal preTotalQty = BigDecimal.ZERO;
        BigDecimal qty = BigDecimal.ZERO;

        List<RowX> rowsCopy = new ArrayList<>(16);
        for(RowX row:rows){
            rowsCopy.add(row);
        }

        // The rows are sorted ascending by the quota factor, so within a dimension the row with
        // the largest factor is handled last and absorbs the remainder. The field index is looked
        // up again on every comparison.
        rowsCopy = rowsCopy.stream().sorted((row1, row2) -> row1.getBigDecimal(oldRowMeta.getFieldIndex("quotamod")).compareTo(row2.getBigDecimal(oldRowMeta.getFieldIndex("quotamod")))).collect(Collectors.toList());

        for (RowX row : rowsCopy) {
            Long id = row.getLong(idIndex);
            Long materialid = row.getLong(materialidIndex);
            Long baseunitid = row.getLong(baseunitidIndex);
            Date datenode = row.getDate(datenodeIndex);
            BigDecimal fcqty = row.getBigDecimal(fcqtyIndex);
            fcqty = fcqty == null ? BigDecimal.ZERO : fcqty;
            Long prodorg = row.getLong(prodorgIndex);
            BigDecimal totalQty = row.getBigDecimal(totalQtyIndex);
            totalQty = totalQty == null ? BigDecimal.ZERO : totalQty;
            Long quotaId = row.getLong(quotaIdIndex);

            // A null or zero quota id marks a row that takes no part in the split. It is emitted
            // at once and does not touch the running sum or the pending row.
            if(quotaId == null || quotaId == 0){
                RowX resultRow = buildRow(id, materialid, baseunitid, datenode, fcqty, prodorg, row);
                out.collect(resultRow);
                continue;
            }

            // Column 4 is the quantity. While the dimension stays the same, the pending row keeps
            // its own quantity unless adding it would push the running sum past the total, in
            // which case it is cut to what is left. When the dimension changes, the pending row is
            // the last one of its group and is overwritten with total minus running sum, whether
            // that raises or lowers it. Example: a total of 100 and quantities 30, 50, 40 are
            // emitted as 30, 50, 20.
            if(preRow != null){
                if(Objects.equals(materialid, preFmaterialid) && Objects.equals(datenode, preDatenode)){
                    BigDecimal curQty = qty.add(preRow.getBigDecimal(4));
                    if(curQty.compareTo(preTotalQty) > 0){
                        preRow.set(4, preTotalQty.subtract(qty));
                        qty = preTotalQty;
                    }else {
                        qty = curQty;
                    }

                } else {
                    // 上一组数据的维度变化后，把上一组数据最后的qty与totalqty的差值补到上一组数据里
                    preRow.set(4, preTotalQty.subtract(qty));
                    qty = BigDecimal.ZERO;
                }
                out.collect(preRow);
            }

            preFmaterialid = materialid;
            preDatenode = datenode;
            preTotalQty = totalQty;
            preRow = buildRow(id, materialid, baseunitid, datenode, fcqty, prodorg, row);

        }

        // The last pending row never sees a following row, so it gets the remainder here.
        if(preRow != null){
            // 最后把上一组数据最后的qty与totalqty的差值补到上一组数据里
            preRow.set(4, preTotalQty.subtract(qty));
            out.collect(preRow);
        }
    }

    /**
     * The positions 0 to 5 must match the order set in buildResultRowMeta, because reduce adjusts
     * the quantity through index 4. The extra columns are copied by name from the input row.
     */
    private RowX buildRow(Long id, Long materialid, Long baseunitid, Date datenode, BigDecimal fcqty, Long prodorg, RowX oldRow) {
        RowX row = new RowX(rowMeta.getFieldCount());

        row.set(0, id);
        row.set(1, materialid);
        row.set(2, baseunitid);
        row.set(3, datenode);
        row.set(4, fcqty);
        row.set(5, prodorg);

        for(String alias : extAlias){
            row.set(rowMeta.getFieldIndex(alias), oldRow.get(oldRowMeta.getFieldIndex(alias)));
        }

        return row;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    /**
     * The types of the extra columns are taken from the input metadata, so each alias must exist
     * there.
     */
    private RowMeta buildResultRowMeta() {
        List<String> fieldNamesList = new ArrayList<>(16);
        List<DataType> dataTypesList = new ArrayList<>(16);

        fieldNamesList.add("id");
        fieldNamesList.add("fmaterialid");
        fieldNamesList.add("fbaseunitid");
        fieldNamesList.add("fdatenode");
        fieldNamesList.add("ffcqty");
        fieldNamesList.add("fprodorg");

        dataTypesList.add(DataType.LongType);
        dataTypesList.add(DataType.LongType);
        dataTypesList.add(DataType.LongType);
        dataTypesList.add(DataType.DateType);
        dataTypesList.add(DataType.BigDecimalType);
        dataTypesList.add(DataType.LongType);

        for(String alias : extAlias){
            fieldNamesList.add(alias);
            dataTypesList.add(oldRowMeta.getField(alias).getDataType());
        }

        return new RowMeta(fieldNamesList.toArray(new String[0]), dataTypesList.toArray(new DataType[0]));
    }
}
