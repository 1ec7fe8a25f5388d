/*
 * Common contract for sort test cases, each run through a no-argument runTest.
 */
package com.brameto.server.test;

public interface ISortTestCase {

	void runTest();
}
