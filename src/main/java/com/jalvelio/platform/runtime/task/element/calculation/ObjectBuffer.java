/*
 * Stores one object per key in its slot of the owning BufferPool. Reads and writes pass this
 * buffer and the key to the pool.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

public final class ObjectBuffer extends Buffer {

	public ObjectBuffer(BufferPool bufferPool, int index) {
		super(bufferPool, index);
	}
	
	public Object getObject(Object key)
	{
		return getBufferPool().getObject(this, key);
	}
	
	public void setObject(Object key, Object value)
	{
		getBufferPool().setObject(this, key, value);
	}
}
