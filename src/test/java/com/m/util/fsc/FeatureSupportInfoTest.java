package com.m.util.fsc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A server supports a feature when its protocol and build are at least the feature's. */
public class FeatureSupportInfoTest {
	@Test
	public void serverProtocolAndBuildCompareWithTheFeaturesMinimum() {
		// Minimum protocol 2.5, build 70154. Compares give -1, 0 or 1 for below, at or above, and
		// 3.0 passes 2.5 on its major part.
		FeatureSupportInfo parallelDpl = new FeatureSupportInfo("PARALLEL_DPL", 2, 5, 70154);
		assertEquals(-1, parallelDpl.compareProtocol(2, 4));
		assertEquals(0, parallelDpl.compareProtocol(2, 5));
		assertEquals(1, parallelDpl.compareProtocol(3, 0));
		assertEquals(-1, parallelDpl.compareBuildNumber(65931));
		assertEquals(0, parallelDpl.compareBuildNumber(70154));
		assertEquals(1, parallelDpl.compareBuildNumber(100000));
	}
}
