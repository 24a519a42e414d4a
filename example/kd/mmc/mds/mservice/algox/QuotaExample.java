/*
 * Runs the two quota functions over a CSV file the way a data-flow host would: each data line
 * becomes a typed row, is mapped, and is grouped by material and date node. Each group is then
 * reduced, and every collected row is printed as a comma-separated line. The reduce function is
 * built on the map function's result layout, so it reads the mapped rows by that layout.
 */
package kd.mmc.mds.mservice.algox;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

/**
 * Plays the host's part: reads rows from a CSV file, maps each row, groups the mapped rows by
 * material and date node in the order first seen, reduces each group and prints the result rows.
 */
public class QuotaExample {
    /**
     * CSV columns are read by position in this order, and TYPES gives each column's type at the
     * same index, so the two arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"id", "fmaterialid", "fbaseunitid", "fdatenode", "ffcqty", "fprodorg",
            "totalQty", "quotaId", "quotamod", "fprecision", "fprecisionaccount"};
    private static final DataType[] TYPES = {DataType.LongType, DataType.LongType, DataType.LongType,
            DataType.DateType, DataType.BigDecimalType, DataType.LongType, DataType.BigDecimalType,
            DataType.LongType, DataType.BigDecimalType, DataType.IntegerType, DataType.StringType};

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: QuotaExample <csv file> <default org id>");
            System.exit(2);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RowMeta rowMeta = new RowMeta(NAMES, TYPES);
        // The second argument is parsed as a long and becomes the map function's default org.
        QuotaMapFunction mapFunction = new QuotaMapFunction(rowMeta, "ffcqty", "quotamod", "fprodorg", "fprecision", "fprecisionaccount", Long.valueOf(args[1]));

        // Groups are kept in the order their first row appears, so the printed output follows the
        // file.
        Map<List<Object>, List<RowX>> groups = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        // Skips the header line; a file with no lines at all throws here.
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The limit -1 keeps trailing empty cells, so a line ending in commas still yields
            // eleven cells.
            String[] cells = line.split(",", -1);
            RowX row = new RowX(NAMES.length);
            for (int i = 0; i < NAMES.length; i++) {
                row.set(i, parse(cells[i].trim(), TYPES[i], dateFormat));
            }
            RowX mapped = mapFunction.map(row);
            // Groups by the mapped fmaterialid and fdatenode, so rows share a group only when both
            // values are equal.
            List<Object> key = Arrays.asList(mapped.get(1), mapped.get(3));
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(mapped);
        }

        QuotaReduceGroupFunction reduceFunction = new QuotaReduceGroupFunction(mapFunction.getResultRowMeta(), Arrays.asList("quotaId", "quotamod"));
        int fieldCount = reduceFunction.getResultRowMeta().getFieldCount();
        for (List<RowX> group : groups.values()) {
            reduceFunction.reduce(group, row -> {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < fieldCount; i++) {
                    Object value = row.get(i);
                    line.append(i == 0 ? "" : ",");
                    // Null prints as an empty cell, and dates use yyyy-MM-dd, which matches the
                    // input format.
                    line.append(value == null ? "" : value instanceof Date ? dateFormat.format((Date) value) : value);
                }
                System.out.println(line);
            });
        }
    }

    private static Object parse(String cell, DataType type, SimpleDateFormat dateFormat) throws Exception {
        // An empty cell becomes null for every type, and a malformed number or date throws out of
        // main.
        if (cell.isEmpty()) {
            return null;
        }
        switch (type) {
            case LongType:
                return Long.valueOf(cell);
            case IntegerType:
                return Integer.valueOf(cell);
            case BigDecimalType:
                return new BigDecimal(cell);
            case DateType:
                return dateFormat.parse(cell);
            default:
                return cell;
        }
    }
}
