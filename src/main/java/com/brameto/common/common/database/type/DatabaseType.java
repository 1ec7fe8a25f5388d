/*
 * Lists three database kinds: Mysql, Oracle and Sqlserver.
 */
package com.brameto.common.common.database.type;

/**
 * 数据源类型. 目前只支持了常用的MySQL,Oracle和SqlServer
 */
public enum DatabaseType {
    Mysql, Oracle, Sqlserver;
}
