package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.runtime.RuntimeConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class Description:
 * <p/>
 * Buffer pools unify one or more buffers, each storing a particular type of data for a key.
 * For example, a buffer may store integers and another objects
 * <p/>
 */
public final class BufferPool {
    /**
     * Logger for this class
     */
    private static final Logger logger = Logger.getLogger(BufferPool.class.getName());

    /**
     * Constants used to estimate the memory footprint of the buffer pool
     */
    private static final int INT_SIZE = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.intSize", 8);
    /**
     * These sizes are read once, when the class loads, and feed only the memory estimate; changing
     * the configuration later does not affect them in this JVM.
     */
    private static final int LONG_SIZE = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.longSize", 16);
    private static final int DOUBLE_SIZE = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.doubleSize", 16);
    private static final int OBJECT_SIZE = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.objectSize", 192);
    private static final int ITEM_SIZE = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.itemSize", 16);
    /**
     * Used only as a divisor in getMemorySizeEstimate. A value of zero makes the estimate
     * Long.MAX_VALUE for a non-empty pool and 0 for an empty one, because 0.0 / 0 is NaN and NaN
     * casts to 0.
     */
    private static final int ITEM_LOAD_FACTOR = RuntimeConfig.getInstance().getInt("runtime.task.element.calculation.itemLoadFactor", 10000000);

    /**
     * Buffer sizes
     */
    private int intBufferSize;
    /**
     * Each counter is the number of buffers allocated of that type and also the length of that
     * type's per-key array. The next buffer of a type gets the current count as its index.
     */
    private int longBufferSize;
    private int doubleBufferSize;
    private int objectBufferSize;

    /**
     * Buffer indices of the corresponding buffer types
     */
    private int intBuffersIndex;
    /**
     * Slot of each type's array inside a key's entry, or -1 while no buffer of that type exists.
     * Slots are handed out in first-allocation order: allocating a long buffer and then an int
     * buffer gives long slot 0 and int slot 1.
     */
    private int longBuffersIndex;
    private int doubleBuffersIndex;
    private int objectBuffersIndex;

    /**
     * Number of buffer types that have at least one buffer
     */
    private int bufferTypeCount;

    /**
     * Buffers for each key
     */
    private Map<Object, Object[]> buffersByKey;

    /**
     * Creates a new buffer pool and initializes its internal store.
     */
    public BufferPool() {
        // Initialize buffer information
        initBuffers();

        // Create container for buffers
        buffersByKey = new HashMap<Object, Object[]>();

        logger.log(Level.CONFIG, "INT_SIZE = {0}", INT_SIZE);
        logger.log(Level.CONFIG, "LONG_SIZE = {0}", LONG_SIZE);
        logger.log(Level.CONFIG, "DOUBLE_SIZE = {0}", DOUBLE_SIZE);
        logger.log(Level.CONFIG, "OBJECT_SIZE = {0}", OBJECT_SIZE);
        logger.log(Level.CONFIG, "ITEM_SIZE = {0}", ITEM_SIZE);
        // The {0,number,#} pattern prints the factor without grouping separators.
        logger.log(Level.CONFIG, "ITEM_LOAD_FACTOR = {0,number,#}", ITEM_LOAD_FACTOR);
    }

    /**
     * Initializes buffer information.
     */
    private void initBuffers() {
        // Buffer sizes
        intBufferSize = 0;
        longBufferSize = 0;
        doubleBufferSize = 0;
        objectBufferSize = 0;

        // Buffer indices
        intBuffersIndex = -1;
        // -1 marks a type as absent, and getBuffers relies on it to skip unused types. clearAll
        // also resets these, so buffers handed out before it keep indices the pool no longer knows
        // and must be allocated again.
        longBuffersIndex = -1;
        doubleBuffersIndex = -1;
        objectBuffersIndex = -1;

        // Buffer type count
        bufferTypeCount = 0;
    }

    /**
     * Allocates a new integer buffer
     *
     * @return the buffer
     */
    public IntBuffer allocateIntBuffer() {
        // Create the buffer
        IntBuffer intBuffer = new IntBuffer(this, intBufferSize);

        // Update buffer size
        intBufferSize++;

        // Assign a slot to this buffer type if it has none yet
        if (intBuffersIndex == -1) {
            // The buffer is created before the counter is increased, so the first int buffer gets
            // index 0. Allocate every buffer before any key is read or written. Per-key arrays are
            // sized once, when the key's entry is created, and are never grown.
            intBuffersIndex = bufferTypeCount;
            bufferTypeCount++;
        }

        // Done
        return intBuffer;
    }

    /**
     * Allocates a new long buffer
     *
     * @return the buffer
     */
    public LongBuffer allocateLongBuffer() {
        // Create the buffer
        LongBuffer longBuffer = new LongBuffer(this, longBufferSize);

        // Update buffer size
        longBufferSize++;

        // Assign a slot to this buffer type if it has none yet
        if (longBuffersIndex == -1) {
            // A long buffer allocated after keys exist would index past the end of those keys'
            // long arrays. A new type would also have no slot in their entries.
            longBuffersIndex = bufferTypeCount;
            bufferTypeCount++;
        }

        // Done
        return longBuffer;
    }

    /**
     * Allocates a new double buffer
     *
     * @return the buffer
     */
    public DoubleBuffer allocateDoubleBuffer() {
        // Create the buffer
        DoubleBuffer doubleBuffer = new DoubleBuffer(this, doubleBufferSize);

        // Update buffer size
        doubleBufferSize++;

        // Assign a slot to this buffer type if it has none yet
        if (doubleBuffersIndex == -1) {
            doubleBuffersIndex = bufferTypeCount;
            bufferTypeCount++;
        }

        // Done
        return doubleBuffer;
    }

    /**
     * Allocates a new object buffer
     *
     * @return the buffer
     */
    public ObjectBuffer allocateObjectBuffer() {
        // Create the buffer
        ObjectBuffer objectBuffer = new ObjectBuffer(this, objectBufferSize);

        // Update buffer size
        objectBufferSize++;

        // Assign a slot to this buffer type if it has none yet
        if (objectBuffersIndex == -1) {
            objectBuffersIndex = bufferTypeCount;
            bufferTypeCount++;
        }

        // Done
        return objectBuffer;
    }

    /**
     * Gets the integer buffers for a key.
     *
     * @param key The key
     * @return The integer buffers
     */
    private int[] getIntBuffers(Object key) {
        // If no int buffer was ever allocated, the slot is -1 and this throws
        // ArrayIndexOutOfBoundsException.
        return (int[]) getBuffers(key)[intBuffersIndex];
    }

    /**
     * Gets the long buffers for a key.
     *
     * @param key The key
     * @return The long buffers
     */
    private long[] getLongBuffers(Object key) {
        return (long[]) getBuffers(key)[longBuffersIndex];
    }

    /**
     * Gets the double buffers for a key.
     *
     * @param key The key
     * @return The double buffers
     */
    private double[] getDoubleBuffers(Object key) {
        return (double[]) getBuffers(key)[doubleBuffersIndex];
    }

    /**
     * Gets the object buffers for a key.
     *
     * @param key The key
     * @return The object buffers
     */
    private Object[] getObjectBuffers(Object key) {
        return (Object[]) getBuffers(key)[objectBuffersIndex];
    }

    /**
     * Gets the buffers for a key. If the buffers do not exist, they are created and stored.
     *
     * @param key The key
     * @return The buffers for the key
     */
    private Object[] getBuffers(Object key) {
        // Check if a buffer for the key has been created
        Object[] entry = buffersByKey.get(key);

        // Create it if it hasn't
        if (entry == null) {
            // The entry length is the number of types allocated so far, and its positions are the
            // type slots.
            entry = new Object[bufferTypeCount];

            if (intBuffersIndex >= 0) {
                entry[intBuffersIndex] = new int[intBufferSize];
                // Prefilling with each type's NULL_VALUE lets readers and zeroIfNull tell an unset
                // value from a stored one. Object slots start as null instead.
                Arrays.fill((int[]) entry[intBuffersIndex], IntBuffer.NULL_VALUE);
            }

            if (longBuffersIndex >= 0) {
                entry[longBuffersIndex] = new long[longBufferSize];
                Arrays.fill((long[]) entry[longBuffersIndex], LongBuffer.NULL_VALUE);
            }

            if (objectBuffersIndex >= 0) {
                entry[objectBuffersIndex] = new Object[objectBufferSize];
            }

            if (doubleBuffersIndex >= 0) {
                entry[doubleBuffersIndex] = new double[doubleBufferSize];
                Arrays.fill((double[]) entry[doubleBuffersIndex], DoubleBuffer.NULL_VALUE);
            }
            // The entry is stored even when the caller only reads. A lookup of an unknown key
            // therefore makes containsKey true and size grow by one.
            buffersByKey.put(key, entry);
        }
        return entry;
    }

    /**
     * Gets an integer value from the buffer pool.
     *
     * @param intBuffer The integer buffer
     * @param key       The key
     * @return The value from the buffer
     */
    public int getInt(IntBuffer intBuffer, Object key) {
        // The buffer's index must be below the int buffer count at the time this key's entry was
        // created.
        return getIntBuffers(key)[intBuffer.getIndex()];
    }

    /**
     * Gets a long value from the buffer pool.
     *
     * @param longBuffer The long buffer
     * @param key        The key
     * @return The value from the buffer
     */
    public long getLong(LongBuffer longBuffer, Object key) {
        return getLongBuffers(key)[longBuffer.getIndex()];
    }

    /**
     * Gets a double value from the buffer pool.
     *
     * @param doubleBuffer The double buffer
     * @param key          The key
     * @return The value from the buffer
     */
    public double getDouble(DoubleBuffer doubleBuffer, Object key) {
        return getDoubleBuffers(key)[doubleBuffer.getIndex()];
    }

    /**
     * Returns null when nothing was stored for the key under this buffer.
     */
    public Object getObject(ObjectBuffer objectBuffer, Object key) {
        return getObjectBuffers(key)[objectBuffer.getIndex()];
    }


    /**
     * Setters overwrite unconditionally. Storing the type's NULL_VALUE makes the value read as
     * unset again.
     */
    public void setInt(IntBuffer intBuffer, Object key, int value) {
        getIntBuffers(key)[intBuffer.getIndex()] = value;
    }

    public void setLong(LongBuffer longBuffer, Object key, long value) {
        getLongBuffers(key)[longBuffer.getIndex()] = value;
    }

    public void setDouble(DoubleBuffer doubleBuffer, Object key, double value) {
        getDoubleBuffers(key)[doubleBuffer.getIndex()] = value;
    }

    public void setObject(ObjectBuffer objectBuffer, Object key, Object value) {
        getObjectBuffers(key)[objectBuffer.getIndex()] = value;
    }

    /**
     * Checks if the value in the buffer is null and sets it to zero if that is the case.
     *
     * @param intBuffer integer buffer
     * @param key       key to evaluate
     */
    private void zeroIfNull(IntBuffer intBuffer, Object key) {
        // Get current value form buffer
        int value = getIntBuffers(key)[intBuffer.getIndex()];

        // If value is null, set to zero
        if (value == IntBuffer.NULL_VALUE) {
            // Only the sentinel is reset. Any other stored value, including negatives, is kept so
            // the caller's addition accumulates onto it.
            getIntBuffers(key)[intBuffer.getIndex()] = 0;
        }
    }

    /**
     * Checks if the value in the buffer is null and sets it to zero if that is the case.
     *
     * @param longBuffer long buffer
     * @param key        key to evaluate
     */
    private void zeroIfNull(LongBuffer longBuffer, Object key) {
        // Get current value form buffer
        long value = getLongBuffers(key)[longBuffer.getIndex()];

        // If value is null, set to zero
        if (value == LongBuffer.NULL_VALUE) {
            // After this reset, callers add onto the value. Long and int sums wrap on overflow
            // without any error.
            getLongBuffers(key)[longBuffer.getIndex()] = 0;
        }
    }

    /**
     * Checks if the value in the buffer is null and sets it to zero if that is the case.
     *
     * @param doubleBuffer double buffer
     * @param key          key to evaluate
     */
    private void zeroIfNull(DoubleBuffer doubleBuffer, Object key) {
        // Get current value form buffer
        double value = getDoubleBuffers(key)[doubleBuffer.getIndex()];

        // If value is null, set to zero
        if (value == DoubleBuffer.NULL_VALUE) {
            // Compared with ==, so only a value exactly equal to DoubleBuffer.NULL_VALUE is
            // treated as unset.
            getDoubleBuffers(key)[doubleBuffer.getIndex()] = 0;
        }
    }

    /**
     * Increases the value for the buffer and key. If the value doesn't exist, the number is initialized to 0.
     *
     * @param intBuffer integer buffers
     * @param key       The key
     */
    public void increaseInt(IntBuffer intBuffer, Object key) {
        // Check if value is null
        zeroIfNull(intBuffer, key);

        // Increase count
        getIntBuffers(key)[intBuffer.getIndex()] += 1;
    }

    /**
     * Increases the value for the buffer and key. If the value doesn't exist, the number is initialized to 0.
     *
     * @param longBuffer long buffers
     * @param key        The key
     */
    public void increaseLong(LongBuffer longBuffer, Object key) {
        // Check if value is null
        zeroIfNull(longBuffer, key);

        // Increase count
        getLongBuffers(key)[longBuffer.getIndex()] += 1;
    }

    /**
     * Increases the value for the buffer and key. If the value doesn't exist, the number is initialized to 0.
     *
     * @param doubleBuffer double buffer
     * @param key          The key
     */
    public void increaseDouble(DoubleBuffer doubleBuffer, Object key) {
        // Check if value is null
        zeroIfNull(doubleBuffer, key);

        // Increase count
        getDoubleBuffers(key)[doubleBuffer.getIndex()] += 1;
    }

    /**
     * Updates the integer stored at a key by adding a short. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param intBuffer integer buffer
     * @param key       The key
     * @param valueToAdd number to add to the key, as a short
     */
    public void addShort(IntBuffer intBuffer, Object key, short valueToAdd) {
        // Check if value is null
        zeroIfNull(intBuffer, key);

        // Add the value
        getIntBuffers(key)[intBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the long stored at a key by adding a short. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param longBuffer long buffer
     * @param key       The key
     * @param valueToAdd number to add to the key, as a short
     */
    public void addShort(LongBuffer longBuffer, Object key, short valueToAdd) {
        // Check if value is null
        zeroIfNull(longBuffer, key);

        // Add the value
        getLongBuffers(key)[longBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the double stored at a key by adding a short. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param doubleBuffer double buffer
     * @param key          The key
     * @param valueToAdd   number to add to the key, as a short
     */
    public void addShort(DoubleBuffer doubleBuffer, Object key, short valueToAdd) {
        // Check if value is null
        zeroIfNull(doubleBuffer, key);

        // Add the value
        getDoubleBuffers(key)[doubleBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the integer stored at a key by adding a number. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param intBuffer integer buffer
     * @param key       The key
     * @param valueToAdd number to add to the key, as an integer
     */
    public void addInt(IntBuffer intBuffer, Object key, int valueToAdd) {
        // Check if value is null
        zeroIfNull(intBuffer, key);

        // Add the value
        getIntBuffers(key)[intBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the long stored at a key by adding an integer. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param longBuffer long buffer
     * @param key       The key
     * @param valueToAdd number to add to the key, as an integer
     */
    public void addInt(LongBuffer longBuffer, Object key, int valueToAdd) {
        // Check if value is null
        zeroIfNull(longBuffer, key);

        // Add the value
        getLongBuffers(key)[longBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the double stored at a key by adding an integer. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param doubleBuffer double buffer
     * @param key          The key
     * @param valueToAdd   number to add to the key, as an integer
     */
    public void addInt(DoubleBuffer doubleBuffer, Object key, int valueToAdd) {
        // Check if value is null
        zeroIfNull(doubleBuffer, key);

        // Add the value
        getDoubleBuffers(key)[doubleBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the long stored at a key by adding a number. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param longBuffer long buffer
     * @param key       The key
     * @param valueToAdd number to add to the key, as a long
     */
    public void addLong(LongBuffer longBuffer, Object key, long valueToAdd) {
        // Check if value is null
        zeroIfNull(longBuffer, key);

        // Add the value
        getLongBuffers(key)[longBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Updates the double stored at a key by adding a number. If the key hasn't been set, the value is treated as
     * zero and initialized.
     *
     * @param doubleBuffer double buffer
     * @param key          The key
     * @param valueToAdd   number to add to the key, as a double
     */
    public void addDouble(DoubleBuffer doubleBuffer, Object key, double valueToAdd) {
        // Check if value is null
        zeroIfNull(doubleBuffer, key);

        // Add the value
        getDoubleBuffers(key)[doubleBuffer.getIndex()] += valueToAdd;
    }

    /**
     * Checks if the buffer has contents for a key.
     *
     * @param key key
     * @return true if the buffer pool has a value for the key
     */
    public boolean containsKey(Object key) {
        // False after clear or remove. True even for keys that were only read, because reads
        // create entries.
        return buffersByKey.containsKey(key);
    }

    /**
     * Gets the set of keys in the buffer pool.
     *
     * @return set of keys in the buffer pool
     */
    public Set<Object> getKeySet() {
        // This is the map's live key view. Removing through it drops that key's buffers, and
        // changing the pool while iterating it fails fast.
        return buffersByKey.keySet();
    }

    /**
     * Gets the number of integer buffers in this buffer pool.
     *
     * @return number of integer buffers
     */
    public int getIntBufferSize() {
        return intBufferSize;
    }

    /**
     * Gets the number of long buffers in this buffer pool.
     *
     * @return number of long buffers
     */
    public int getLongBufferSize() {
        return longBufferSize;
    }

    /**
     * Gets the number of double buffers in this buffer pool.
     *
     * @return number of double buffers
     */
    public int getDoubleBufferSize() {
        return doubleBufferSize;
    }

    /**
     * Gets the number of object buffers in this buffer pool.
     *
     * @return number of object buffers
     */
    public int getObjectBufferSize() {
        return objectBufferSize;
    }

    /**
     * Clears all buffers stored for a key.
     *
     * @param key to clear
     */
    public void clear(Object key) {
        // Same effect as remove. The next access to the key recreates its arrays filled with
        // sentinels.
        buffersByKey.remove(key);
    }

    /**
     * Deletes the internal map of keys to buffers effectively freeing all memory used.
     */
    public void clearAll() {
        // Clear data storage
        buffersByKey.clear();

        // Reset all buffer information
        initBuffers();
    }

    /**
     * Returns estimate of the memory used by this buffer pool.
     *
     * @return estimate of the memory used by this buffer pool
     */
    public long getMemorySizeEstimate() {
        // Per-key bytes times key count, plus a small term scaled by the load factor. Example with
        // 2 int buffers, 1 long buffer and 1000 keys: (8*2 + 16*1 + 16) * (1000 + 1000/10000000) =
        // 48 * 1000.0001, truncated to 48000. Counts are widened to long before multiplying so
        // large values do not overflow int.
        return (long) ((INT_SIZE * (long) intBufferSize
                + LONG_SIZE * (long) longBufferSize
                + DOUBLE_SIZE * (long) doubleBufferSize
                + OBJECT_SIZE * (long) objectBufferSize
                + ITEM_SIZE) * (buffersByKey.size()
                + (double) buffersByKey.size() / ITEM_LOAD_FACTOR));
    }

    /**
     * Gets the size of this buffer pool. The size is the number of keys.
     *
     * @return size of this buffer pool as number of keys
     */
    public int size() {
        return buffersByKey.size();
    }

    /**
     * Removes all buffers associated with a key.
     *
     * @param key the key to remove
     */
    public void remove(Object key) {
        buffersByKey.remove(key);
    }
}
