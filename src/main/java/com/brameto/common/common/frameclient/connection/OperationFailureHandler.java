/*
 * Marker interface: another Command subtype with no members, kept as a distinct type.
 */
package com.brameto.common.common.frameclient.connection;

import com.brameto.common.common.frameclient.command.Command;

public interface OperationFailureHandler extends Command {

}
