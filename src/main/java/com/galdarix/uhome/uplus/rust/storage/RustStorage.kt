/*
 * Provides typed key-value storage, in-memory strings and change listeners, all backed by the
 * native library named by LIB_NAME and reached only through RustChannel. Each storage accessor
 * rejects a null or empty name, turns its arguments into a string map, has getRustBuffer add an
 * "action" entry, asks the channel for a response buffer, converts it with parseStorageResult, and
 * releases the buffer in a finally block. The failures it handles come back as a StorageResult
 * with a numeric code and a fallback value: false for writes, the caller's default for reads, an
 * empty list for sub-node queries. The listener methods send their action straight to
 * RustChannel.manageRustListener and read no buffer, and init calls the channel directly.
 */
package com.galdarix.uhome.uplus.rust.storage

import android.util.Log
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import java.nio.ByteBuffer

/**
 * A Kotlin object, so all callers share one instance. It holds no mutable state of its own, only
 * constants that name the library and the actions.
 */
object RustStorage {
    /**
     * Passed as the library argument to every RustChannel call in this object, including listener
     * management and init.
     */
    private const val LIB_NAME = "lib_storage"
    private const val TAG = "RustStorage"

    /**
     * Each action string travels as the value of the "action" key. The action is the only thing
     * that separates, for example, a put_int call from a put_long call, because both send the same
     * "name" and "value" keys.
     */
    private const val PUT_INT_ACTION = "put_int"
    private const val GET_INT_ACTION = "get_int"

    private const val PUT_LONG_ACTION = "put_long"
    private const val GET_LONG_ACTION = "get_long"

    private const val PUT_FLOAT_ACTION = "put_float"
    private const val GET_FLOAT_ACTION = "get_float"

    private const val PUT_DOUBLE_ACTION = "put_double"
    private const val GET_DOUBLE_ACTION = "get_double"

    private const val PUT_BOOL_ACTION = "put_bool"
    private const val GET_BOOL_ACTION = "get_bool"

    private const val PUT_STRING_ACTION = "put_string"
    private const val GET_STRING_ACTION = "get_string"

    /**
     * delete_node sends only a name. The int, long, float and double sub-node actions also send
     * "sort_type"; the bool and string ones do not.
     */
    private const val DELETE_NODE_ACTION = "delete_node"
    private const val GET_INT_SUB_NODES_ACTION = "get_int_sub_nodes"
    private const val GET_LONG_SUB_NODES_ACTION = "get_long_sub_nodes"
    private const val GET_FLOAT_SUB_NODES_ACTION = "get_float_sub_nodes"
    private const val GET_DOUBLE_SUB_NODES_ACTION = "get_double_sub_nodes"
    private const val GET_BOOL_SUB_NODES_ACTION = "get_bool_sub_nodes"
    private const val GET_STRING_SUB_NODES_ACTION = "get_string_sub_nodes"

    /**
     * These memory actions are separate from put_string and get_string, so the two families are
     * addressed by different action strings even when they use the same name.
     */
    private const val PUT_MEMORY_STRING_ACTION = "put_memory_string"
    private const val GET_MEMORY_STRING_ACTION = "get_memory_string"

    private const val DELETE_MEMORY_STRING_ACTION = "delete_memory_string"
    private const val CLEAR_MEMORY_STRING_ACTION = "clear_memory_string"

    /**
     * These four are used only by the listener methods and go through manageRustListener, never
     * through getRustBuffer.
     */
    private const val ADD_MEMORY_ACTION = "mem_add"
    private const val REMOVE_MEMORY_ACTION = "mem_remove"
    private const val ADD_NODE_ACTION = "node_add"
    private const val REMOVE_NODE_ACTION = "node_remove"

    /**
     * Sent by init together with a "path" entry that holds the database path.
     */
    private const val INIT_ACTION = "init"


    // Int operation
    fun putIntValue(name: String?, value: Int): StorageResult<Boolean> {
        // Checked before any native call. The method returns false with code 1 and a message, so
        // callers can tell a bad argument from a channel or parse failure by the code alone.
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        // Declared outside try so that finally can reach it. It stays null if getRustBuffer
        // returns null, and then there is nothing to release.
        var buffer: ByteBuffer? = null
        return try {
            // The value is sent as text, so 42 becomes "42". The map has to be mutable because
            // getRustBuffer writes the "action" key into it.
            buffer = getRustBuffer(
                PUT_INT_ACTION, mutableMapOf("name" to name, "value" to value.toString())
            )
            // If parsing yields null, the method returns false with code 301 and no message.
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            // getRustBuffer already catches every Exception from the channel, so an
            // IllegalStateException that reaches this point was thrown while parsing. It is logged
            // as a warning and returned with code 300, with the full stack trace as the message.
            Log.w(TAG, "putIntValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            // Hands every buffer that was obtained back to RustChannel on each path, including the
            // null-parse and exception results.
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Follows the same flow as putIntValue, but every failure path returns the caller's
     * defaultValue instead of false. The default is also sent as "default_value", so a default of
     * -1 travels as "-1".
     */
    fun getIntValue(name: String?, defaultValue: Int): StorageResult<Int> {
        if (name.isNullOrEmpty()) {
            return StorageResult(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_INT_ACTION,
                mutableMapOf("name" to name, "default_value" to defaultValue.toString())
            )
            // If parsing yields null, the result carries the caller's default with code 301, so a
            // returned default alone does not show whether the read succeeded.
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getIntValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // Long operation
    fun putLongValue(name: String?, value: Long): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                PUT_LONG_ACTION, mutableMapOf("name" to name, "value" to value.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putLongValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntValue. A Long default such as 9000000000 travels as the string
     * "9000000000", so it is not narrowed to Int on the way.
     */
    fun getLongValue(name: String?, defaultValue: Long): StorageResult<Long> {
        if (name.isNullOrEmpty()) {
            return StorageResult(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_LONG_ACTION,
                mutableMapOf("name" to name, "default_value" to defaultValue.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getLongValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // Float operation
    fun putFloatValue(name: String?, value: Float): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            // Float.toString gives "1.5" for 1.5f, and "NaN" or "Infinity" for those special
            // values.
            buffer = getRustBuffer(
                PUT_FLOAT_ACTION, mutableMapOf("name" to name, "value" to value.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putFloatValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntValue, with the float default sent in its toString form.
     */
    fun getFloatValue(name: String?, defaultValue: Float): StorageResult<Float> {
        if (name.isNullOrEmpty()) {
            return StorageResult(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_FLOAT_ACTION,
                mutableMapOf("name" to name, "default_value" to defaultValue.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getFloatValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // Double operation
    fun putDoubleValue(name: String?, value: Double): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            // Double.toString gives, for example, "0.1" for 0.1, and Kotlin prints more digits
            // only when they are needed to tell the value apart from nearby doubles.
            buffer = getRustBuffer(
                PUT_DOUBLE_ACTION, mutableMapOf("name" to name, "value" to value.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putDoubleValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntValue, with a Double default.
     */
    fun getDoubleValue(name: String?, defaultValue: Double): StorageResult<Double> {
        if (name.isNullOrEmpty()) {
            return StorageResult(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_DOUBLE_ACTION,
                mutableMapOf("name" to name, "default_value" to defaultValue.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getDoubleValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // Boolean operation
    fun putBooleanValue(name: String?, value: Boolean): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            // Booleans travel as "true" or "false".
            buffer = getRustBuffer(
                PUT_BOOL_ACTION, mutableMapOf("name" to name, "value" to value.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putBooleanValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * On every failure path the value is the caller's default, which looks the same as a stored
     * value, so check the code to find out whether the read worked.
     */
    fun getBooleanValue(name: String?, defaultValue: Boolean): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_BOOL_ACTION,
                mutableMapOf("name" to name, "default_value" to defaultValue.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getBooleanValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // String operation
    fun putStringValue(name: String?, value: String?): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            // A null value is sent as "". Storing null and storing an empty string therefore send
            // the same map.
            buffer = getRustBuffer(
                PUT_STRING_ACTION, mutableMapOf("name" to name, "value" to (value ?: ""))
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putStringValue: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * A null default is sent to the native side as "". Every failure path here still returns the
     * original defaultValue, which can be null.
     */
    fun getStringValue(name: String?, defaultValue: String?): StorageResult<String?> {
        if (name.isNullOrEmpty()) {
            return StorageResult<String?>(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_STRING_ACTION, mutableMapOf("name" to name, "default_value" to (defaultValue ?: ""))
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getStringValue: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // sub nodes operation
    fun deleteNode(name: String?): StorageResult<Boolean> {
        // Sends only the name. Failures follow the same rules as the put methods: false with code
        // 1, 301 or 300.
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                DELETE_NODE_ACTION, mutableMapOf("name" to name)
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "deleteNode: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * sortType defaults to 1 and is sent as "sort_type" in text form. Failure paths return an
     * empty list, so an empty list alone does not tell a failure from a node with no entries;
     * check the code.
     */
    fun getIntSubNodes(name: String?, sortType: Int = 1): StorageResult<List<NodeData<Int>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_INT_SUB_NODES_ACTION, mutableMapOf("name" to name, "sort_type" to sortType.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getIntSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntSubNodes, with Long entries.
     */
    fun getLongSubNodes(name: String?, sortType: Int = 1): StorageResult<List<NodeData<Long>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_LONG_SUB_NODES_ACTION, mutableMapOf("name" to name, "sort_type" to sortType.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getLongSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntSubNodes, with Float entries.
     */
    fun getFloatSubNodes(name: String?, sortType: Int = 1): StorageResult<List<NodeData<Float>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_FLOAT_SUB_NODES_ACTION, mutableMapOf("name" to name, "sort_type" to sortType.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getFloatSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Works the same way as getIntSubNodes, with Double entries.
     */
    fun getDoubleSubNodes(name: String?, sortType: Int = 1): StorageResult<List<NodeData<Double>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_DOUBLE_SUB_NODES_ACTION, mutableMapOf("name" to name, "sort_type" to sortType.toString())
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getDoubleSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Unlike the numeric variants, this takes no sortType and sends only the name.
     */
    fun getBooleanSubNodes(name: String?): StorageResult<List<NodeData<Boolean>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_BOOL_SUB_NODES_ACTION, mutableMapOf("name" to name)
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getBooleanSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Like getBooleanSubNodes, this sends only the name, with no sort type.
     */
    fun getStringSubNodes(name: String?): StorageResult<List<NodeData<String>>> {
        if (name.isNullOrEmpty()) {
            return StorageResult(emptyList(), 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_STRING_SUB_NODES_ACTION, mutableMapOf("name" to name)
            )
            parseStorageResult(buffer) ?: StorageResult(emptyList(), 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getStringSubNodes: ", e)
            StorageResult(emptyList(), 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // memory operation
    fun putMemoryString(name: String?, value: String?): StorageResult<Boolean> {
        // Mirrors putStringValue but uses the memory action. A null value is likewise sent as "".
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                PUT_MEMORY_STRING_ACTION, mutableMapOf("name" to name, "value" to (value ?: ""))
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "putMemoryString: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Mirrors getStringValue but uses the memory action. Failure paths return the original,
     * possibly null, default.
     */
    fun getMemoryString(name: String?, defaultValue: String?): StorageResult<String?> {
        if (name.isNullOrEmpty()) {
            return StorageResult<String?>(defaultValue, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                GET_MEMORY_STRING_ACTION, mutableMapOf("name" to name, "default_value" to (defaultValue ?: ""))
            )
            parseStorageResult(buffer) ?: StorageResult(defaultValue, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "getMemoryString: ", e)
            StorageResult(defaultValue, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Sends only the name under the memory delete action. Failures give false with code 1, 301 or
     * 300.
     */
    fun deleteMemoryString(name: String?): StorageResult<Boolean> {
        if (name.isNullOrEmpty()) {
            return StorageResult(false, 1, "argument name is null or empty")
        }

        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                DELETE_MEMORY_STRING_ACTION, mutableMapOf("name" to name)
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "deleteMemoryString: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    /**
     * Takes no name, so there is no argument check. The map starts empty and holds only the
     * "action" entry once getRustBuffer has filled it.
     */
    fun clearMemoryString(): StorageResult<Boolean> {
        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(
                CLEAR_MEMORY_STRING_ACTION, mutableMapOf()
            )
            parseStorageResult(buffer) ?: StorageResult(false, 301)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "clearMemoryString: ", e)
            StorageResult(false, 300, e.stackTraceToString())
        } finally {
            buffer?.apply { RustChannel.releaseBuffer(this) }
        }
    }

    // listener operation
    fun addMemoryChangedListener(name: String?, listener: OnDataChangeListener) {
        // Unlike the storage calls, an empty name is only logged at error level and the method
        // returns Unit, so the caller has no way to see that registration was skipped.
        if (name.isNullOrEmpty()) {
            Log.e(TAG, "addMemoryChangedListener: argument name is null or empty")
            return
        }
        // A read-only map is enough here because the action is placed in it directly rather than
        // added by getRustBuffer. No buffer comes back, so there is nothing to release.
        RustChannel.manageRustListener(
            LIB_NAME,
            mapOf("action" to ADD_MEMORY_ACTION, "name" to name),
            listener
        )
    }

    /**
     * Mirrors addMemoryChangedListener with the remove action. The listener object itself is
     * passed to manageRustListener together with the name.
     */
    fun removeMemoryChangedListener(name: String?, listener: OnDataChangeListener) {
        if (name.isNullOrEmpty()) {
            Log.e(TAG, "removeMemoryChangedListener: argument name is null or empty")
            return
        }
        RustChannel.manageRustListener(
            LIB_NAME,
            mapOf("action" to REMOVE_MEMORY_ACTION, "name" to name),
            listener
        )
    }

    /**
     * Works the same way as addMemoryChangedListener, but uses the node action.
     */
    fun addNodeChangedListener(name: String?, listener: OnDataChangeListener) {
        if (name.isNullOrEmpty()) {
            Log.e(TAG, "addNodeChangedListener: argument name is null or empty")
            return
        }
        RustChannel.manageRustListener(
            LIB_NAME,
            mapOf("action" to ADD_NODE_ACTION, "name" to name),
            listener
        )
    }

    /**
     * Works the same way as removeMemoryChangedListener, but uses the node action.
     */
    fun removeNodeChangedListener(name: String?, listener: OnDataChangeListener) {
        if (name.isNullOrEmpty()) {
            Log.e(TAG, "removeNodeChangedListener: argument name is null or empty")
            return
        }
        RustChannel.manageRustListener(
            LIB_NAME,
            mapOf("action" to REMOVE_NODE_ACTION, "name" to name),
            listener
        )
    }

    /**
     * Calls RustChannel directly instead of the private getRustBuffer, so an exception from the
     * channel is not caught here and reaches the caller. Any buffer that comes back is released
     * unread, so init reports no result.
     */
    fun init(dbPath: String) {
        RustChannel.getRustBuffer(
            LIB_NAME,
            mutableMapOf("path" to dbPath, "action" to INIT_ACTION)
        )?.apply { RustChannel.releaseBuffer(this) }
    }

    /**
     * Shared by every storage accessor. It returns the channel's buffer, or null if the channel
     * call throws, and that nullable buffer then goes to parseStorageResult.
     */
    private fun getRustBuffer(actionName: String, params: MutableMap<String, String>): ByteBuffer? {
        var rustBuffer: ByteBuffer? = null
        try {
            // Written into the caller's map before the call. Any "action" key the caller had
            // already put there would be replaced.
            params["action"] = actionName
            rustBuffer = RustChannel.getRustBuffer(LIB_NAME, params)
        } catch (e: Exception) {
            // Logged at error level and not rethrown, so callers only see a null buffer.
            Log.e(TAG, "callback2Sync: ", e)
        }
        return rustBuffer
    }

}
