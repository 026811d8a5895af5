/*
 * Declares an empty node type that adds nothing to ChartComponent.
 */
package chart;

public class ChartNode extends ChartComponent {

}
