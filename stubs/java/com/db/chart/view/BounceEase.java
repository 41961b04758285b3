// The name com.db.chart.view.BounceEase the app imports, handing on to williamchart 2.2's com.db.chart.view.animation.easing.BounceEase.
package com.db.chart.view;

public class BounceEase extends com.db.chart.view.animation.easing.BounceEase {
}
