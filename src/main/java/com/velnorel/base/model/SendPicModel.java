/*
 * Serializable record of one picture to send: a file string and an ignored flag that starts false.
 */
package com.velnorel.base.model;

import java.io.Serializable;

public class SendPicModel implements Serializable {

    /**
     * A fixed version id keeps serialized copies of this record readable.
     */
    private static final long serialVersionUID = 873109452038604647L;

    private String file;
    private boolean ignored;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }
}
