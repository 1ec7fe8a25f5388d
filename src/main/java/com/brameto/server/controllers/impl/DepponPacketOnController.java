package com.brameto.server.controllers.impl;

/**
 * Deppon packet-on: as for JD, a parcel scanned at a platform is handled at once and any other is
 * kept by car id until DepponSortInfoController records it with the sort request.
 */
public class DepponPacketOnController extends JDPacketOnController
{
}
