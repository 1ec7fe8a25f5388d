/*
 * A contract for data that names itself and can rerun its restore.
 */
package com.brameto.server.components.data;

public interface IRecordData {
    public String getRecordDataName();
    public void restoreData();
}
