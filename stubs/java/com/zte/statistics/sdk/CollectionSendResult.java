// Stand-in for the ZTE statistics SDK (no registry serves it): the outcome of ZTEStatistics.sendCollectionInfo.
package com.zte.statistics.sdk;

public interface CollectionSendResult {

    void result(boolean success);
}
