/*
 * Declares an empty chart element type that adds nothing to ChartBase.
 */
package chart;

import base.ChartBase;

public class ChartElement extends ChartBase {

}
