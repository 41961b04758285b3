// The name com.db.chart.view.Animation the app imports, handing on to williamchart 2.2's com.db.chart.view.animation.Animation.
package com.db.chart.view;

public class Animation extends com.db.chart.view.animation.Animation {
}
