package app.signal;

import app.util.Releasable;

/**
 * Allocates the byte array that a DeferredBytes holds, so that the allocation can be retried.
 */
class FillTask implements Releasable {
	private final DeferredBytes target;
	private final int size;

	FillTask(DeferredBytes target, int size) {
		this.target = target;
		this.size = size;
	}

	public void release() {
		DeferredBytes.storeBytes(target, new byte[size]);
	}
}
