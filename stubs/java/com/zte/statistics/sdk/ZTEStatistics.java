// Stand-in for the ZTE statistics SDK (no registry serves it; no statistics service here): nothing is
// counted or sent, so sendCollectionInfo answers result(false).
package com.zte.statistics.sdk;

import android.content.Context;

public class ZTEStatistics {

    public static void init(Context context) {
    }

    public static void increaseUseTimes() {
    }

    public static void sendCollectionInfo(CollectionSendResult result) {
        result.result(false);
    }
}
