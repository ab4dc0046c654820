// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, not on Maven Central): told the
// result of an update check; updateStatus 0 means a newer build exists, 1 none.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
