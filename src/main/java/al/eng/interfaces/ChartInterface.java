/*
 * Passes hellocharts data: one point list per line, and the shared axis values.
 */
package al.eng.interfaces;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;

public interface ChartInterface {

    void onGotChartData(ArrayList<ArrayList<PointValue>> linesValues, ArrayList<AxisValue> axisValues);
}
