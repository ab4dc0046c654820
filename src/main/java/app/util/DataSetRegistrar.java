/*
 * Declares how DataSetObserver instances attach to and detach from a data source.
 */
package app.util;

import android.database.DataSetObserver;

/**
 * 定义数据源注册接口
 */
public interface DataSetRegistrar {
    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
