// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, not on Maven Central): the
// answer to an update check.
package com.umeng.update;

public class UpdateResponse {
    /** Version name of the new build. */
    public String version;
    /** What changed in it. */
    public String updateLog;
    /** Where the new build can be downloaded. */
    public String path;

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
