/*
 * Carries a delete count and a cutoff timestamp as a plain mutable pair; nothing here links the
 * two or checks their values.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;

public class DeleteData {
    private int delCount;

    private Timestamp deleteBeforeTime;

    public int getDelCount() {
        return delCount;
    }

    public Timestamp getDeleteBeforeTime() {
        return deleteBeforeTime;
    }

    public void setDelCount(int delCount) {
        this.delCount = delCount;
    }

    /**
     * Stores the argument as the cutoff, whatever its parameter is called.
     */
    public void setDeleteBeforeTime(Timestamp downloadTime) {
        this.deleteBeforeTime = downloadTime;
    }
}
