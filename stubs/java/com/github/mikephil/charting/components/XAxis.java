// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served here):
// the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
