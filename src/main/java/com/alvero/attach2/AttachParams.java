/*
 * Carries the settings for one attach request: a process id, an options string, and the values
 * stored under java32 and java64. Gson reads and writes the fields under these names. The fields
 * are final and are set only by the constructor.
 */
package com.alvero.attach2;

import com.google.gson.annotations.SerializedName;

public class AttachParams {
    @SerializedName("pid")
    private final int pid;

    @SerializedName("options")
    private final String options;

    @SerializedName("java32")
    private final String java32;

    @SerializedName("java64")
    private final String java64;

    public AttachParams(int pid, String options, String java32, String java64) {
        this.pid = pid;
        this.options = options;
        this.java32 = java32;
        this.java64 = java64;
    }

    public String getOptions() {
        return options;
    }

    public int getPid() {
        return pid;
    }

    public String getJava32() {
        return java32;
    }

    public String getJava64() {
        return java64;
    }
}
