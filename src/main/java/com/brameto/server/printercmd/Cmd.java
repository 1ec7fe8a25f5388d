/*
 * Contract for named builders that turn command parameters into printer bytes.
 */
package com.brameto.server.printercmd;

import com.brameto.server.printercmd.params.CmdParams;

public interface Cmd {

    byte[] createCmdBuffer(CmdParams cmdParams);

    String getName();
}
