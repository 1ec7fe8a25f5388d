/*
 * Contract for command parameter objects, which only need to expose a name.
 */
package com.brameto.server.printercmd.params;

public interface CmdParams {

	public String getName();
}
