/*
 * Rewrites each row so the quantity column becomes quantity times the quota factor, rounded to the
 * row's own precision, and fills in a fallback organisation when the row has none. Field positions
 * are resolved once from the field names given to the constructor. The output rows keep the input
 * RowMeta unchanged.
 */
package kd.mmc.mds.mservice.algox;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;

public class QuotaMapFunction extends MapFunction {
    private static final long serialVersionUID = 3691049377965116848L;

    private final RowMeta rowMeta;

    private final int qtyFieldIndex;
    private final int quotaFieldIndex;
    private final int quotaOrgFieldIndex;
    private final int precisionFieldIndex;
    private final int precisionaccountFieldIndex;
    private final Long defaultOrg;
    

    public QuotaMapFunction(RowMeta rowMeta, String qtyField, String quotaField, String quotaOrgField, String precisionField, String precisionaccountField, Long defaultOrg) {
        this.rowMeta = rowMeta;
        this.qtyFieldIndex = rowMeta.getFieldIndex(qtyField);
        this.quotaFieldIndex = rowMeta.getFieldIndex(quotaField);
        this.quotaOrgFieldIndex = rowMeta.getFieldIndex(quotaOrgField);
        this.precisionFieldIndex = rowMeta.getFieldIndex(precisionField);
        this.precisionaccountFieldIndex = rowMeta.getFieldIndex(precisionaccountField);
        this.defaultOrg = defaultOrg;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    @Override
    public RowX map(RowX row) {
        RowX newRow = new RowX(rowMeta.getFieldCount());

        BigDecimal qty = row.getBigDecimal(qtyFieldIndex);
        BigDecimal quotamod = row.getBigDecimal(quotaFieldIndex);
        Long org = row.getLong(quotaOrgFieldIndex);
        Integer precision = row.getInteger(precisionFieldIndex);
        String precisionaccount = row.getString(precisionaccountFieldIndex);

        // The precision-account code picks the rounding: "2" truncates toward zero, "3" rounds
        // away from zero, and any other value, null included, rounds half up. For example, 10.5 ×
        // 0.3 = 3.15 at precision 1 gives 3.2 by default, 3.1 with "2" and 3.2 with "3".
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        if("2".equals(precisionaccount)){
            roundingMode = RoundingMode.DOWN;
        }else if("3".equals(precisionaccount)){
            roundingMode = RoundingMode.UP;
        }

        qty = qty == null ? BigDecimal.ZERO : qty;
        // A missing factor counts as 1 and a missing precision as 0, so a row with no quota data
        // keeps its quantity, rounded to a whole number.
        quotamod = quotamod == null ? BigDecimal.ONE : quotamod;
        precision = precision == null ? 0 : precision;
        BigDecimal newQty = qty.multiply(quotamod).setScale(precision, roundingMode);

        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            if (qtyFieldIndex == i) {
                newRow.set(i, newQty);
            } else if (quotaOrgFieldIndex == i && org == null){
                newRow.set(i, defaultOrg);
            } else if (quotaFieldIndex == i){
                // The quota column receives the defaulted factor, so a null factor comes out as 1.
                newRow.set(i, quotamod);
            } else {
                newRow.set(i, row.get(i));
            }
        }

        return newRow;
    }
}
