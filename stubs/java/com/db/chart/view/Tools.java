// The name com.db.chart.view.Tools the app imports, handing on to williamchart 2.2's com.db.chart.Tools (fromDpToPx).
package com.db.chart.view;

public class Tools extends com.db.chart.Tools {
}
