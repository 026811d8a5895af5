/*
 * A column series whose constructor takes a name numbered from a shared counter and passes an
 * assignment string built from it to APIlib.
 */
package chart;

import counter.VariableCounter;
import com.anychart.APIlib;

public final class ColumnSeries extends ChartNode {

    public ColumnSeries(String element1) {
        name = "column" + (++VariableCounter.value);
        APIlib.b().a(name + " = " + element1 + ";");
    }

}
