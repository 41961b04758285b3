// The name com.db.chart.view.LineSet the app imports, handing on to williamchart 2.2's com.db.chart.model.LineSet.
package com.db.chart.view;

public class LineSet extends com.db.chart.model.LineSet {

    public LineSet(String[] labels, float[] values) {
        super(labels, values);
    }
}
