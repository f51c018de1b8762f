/*
 * Base for per-key numeric buffers in a BufferPool, declaring increment and short-add operations
 * that subclasses implement.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

public abstract class NumberBuffer extends Buffer {

	public NumberBuffer(BufferPool bufferPool, int index) {
		super(bufferPool, index);
	}
	
	public abstract void increaseNumber(Object key);
	
	public abstract void addShort(Object key, short number);
}
