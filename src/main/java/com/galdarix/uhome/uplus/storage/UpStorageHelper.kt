/*
 * Helpers that turn flat, slash-separated path nodes into typed lists. The comparators order typed
 * nodes by value and then by name. The convert functions keep only the direct children of a
 * prefix, and the string and number conversions supply the parse and transform steps they take as
 * lambdas. makeNames and makeNamesReverse expand a path into its ancestor paths. isNumberNode and
 * getDefaultValue tell how a node type is kept as text.
 */
package com.galdarix.uhome.uplus.storage

import com.galdarix.uhome.uplus.storage.node.UpDoubleNode
import com.galdarix.uhome.uplus.storage.node.UpFloatNode
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode
import com.galdarix.uhome.uplus.storage.node.UpLongNode
import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType

object UpStorageHelper {

    /**
     * Equal values, both null included, fall back to name order. Otherwise ASC puts the smaller
     * value first: 1.5 against 3.0 gives a negative result. DESC swaps the operands.
     */
    fun doubleComparator(orderedType: UpOrderedType): Comparator<UpDoubleNode> {
        return Comparator { node1, node2 ->
            if (node1.typedValue == node2.typedValue) {
                node1.name.compareTo(node2.name)
            } else {
                if (orderedType == UpOrderedType.ASC) {
                    node1.typedValue?.compareTo(node2.typedValue ?: 0.0) ?: 0
                } else {
                    node2.typedValue?.compareTo(node1.typedValue ?: 0.0) ?: 0
                }
            }
        }
    }

    /**
     * Same rule as doubleComparator, for Float values.
     */
    fun floatComparator(orderedType: UpOrderedType): Comparator<UpFloatNode> {
        return Comparator { node1, node2 ->
            if (node1.typedValue == node2.typedValue) {
                node1.name.compareTo(node2.name)
            } else {
                if (orderedType == UpOrderedType.ASC) {
                    node1.typedValue?.compareTo(node2.typedValue ?: 0f) ?: 0
                } else {
                    node2.typedValue?.compareTo(node1.typedValue ?: 0f) ?: 0
                }
            }
        }
    }

    /**
     * Same rule as doubleComparator, for Long values.
     */
    fun longComparator(orderedType: UpOrderedType): Comparator<UpLongNode> {
        return Comparator { node1, node2 ->
            if (node1.typedValue == node2.typedValue) {
                node1.name.compareTo(node2.name)
            } else {
                if (orderedType == UpOrderedType.ASC) {
                    node1.typedValue?.compareTo(node2.typedValue ?: 0L) ?: 0
                } else {
                    node2.typedValue?.compareTo(node1.typedValue ?: 0L) ?: 0
                }
            }
        }
    }

    /**
     * Same rule as doubleComparator, for Int values.
     */
    fun intComparator(orderedType: UpOrderedType): Comparator<UpIntegerNode> {
        return Comparator { node1, node2 ->
            if (node1.typedValue == node2.typedValue) {
                node1.name.compareTo(node2.name)
            } else {
                if (orderedType == UpOrderedType.ASC) {
                    node1.typedValue?.compareTo(node2.typedValue ?: 0) ?: 0
                } else {
                    node2.typedValue?.compareTo(node1.typedValue ?: 0) ?: 0
                }
            }
        }
    }

    /**
     * Keeps only the direct children of prefix. Each child that has deeper nodes under its own path
     * gets operation folded over those nodes, replacing its own value. Example: prefix "a",
     * "a/x"=9, "a/x/p"=2, "a/x/q"=3, with + gives "a/x"=5.
     */
    fun <R, S> convertNumberNode(
        list: List<UpNodeData>,
        prefix: String,
        valueTransform: (UpNodeData) -> R,
        operation: (R, R) -> R,
        convertOpt: (UpNodeData) -> S
    ): List<S> {
        val topList =
            list.filter {
                // removePrefix leaves a name unchanged when it does not start with prefix and a
                // slash, so such a name counts as a direct child only if it has no slash at all.
                it.name.removePrefix("$prefix/").contains("/").not()
            }.map {
                // Each kept node is copied, so setting value below does not change the caller's
                // entries.
                UpNodeData(
                    uuid = it.uuid,
                    name = it.name,
                    createTime = it.createTime,
                    updateTime = it.updateTime,
                    value = it.value,
                    type = it.type
                )
            }
        topList.forEach { d ->
            val subList = list.filter { n ->
                n.name.removePrefix("$prefix/").contains("/") && n.name.startsWith("${d.name}/")
            }
            if (subList.isNotEmpty()) {
                // The isNotEmpty check above is what makes reduce safe. The folded result is
                // stored back as text.
                val sum = subList.map(valueTransform).reduce(operation).toString()
                d.value = sum
            }
        }
        return topList.map(convertOpt)
    }

    /**
     * Keeps the direct children of prefix whose value passes check, each made into a node from its
     * parsed value.
     */
    @JvmName("convertParsedNumberNode")
    fun <V, N> convertNumberNode(
        list: List<UpNodeData>,
        prefix: String,
        check: (String) -> Boolean,
        make: (UpNodeData, V) -> N,
        parse: (String) -> V
    ): List<N> {
        // Nodes with no value fail the null-safe check, which is what makes the !! in map hold.
        return list.filter {
            it.name.removePrefix("$prefix/").contains("/").not() && it.value?.let(check) == true
        }.map { make(it, parse(it.value!!)) }
    }

    /**
     * Text that is not a number counts as 0.
     */
    fun string2Int(value: String) = value.toIntOrNull() ?: 0

    fun string2Long(value: String) = value.toLongOrNull() ?: 0L

    fun string2Float(value: String) = value.toFloatOrNull() ?: 0f

    fun string2Double(value: String) = value.toDoubleOrNull() ?: 0.0

    /**
     * Drops the fraction: 2.9f gives 2.
     */
    fun float2Int(value: Float) = value.toInt()

    /**
     * Truncates toward zero like float2Int, so -2.9 gives -2.
     */
    fun double2Int(value: Double) = value.toInt()

    fun <R> convertNotNumberNode(
        list: List<UpNodeData>,
        prefix: String,
        transform: (UpNodeData) -> R
    ): List<R> {
        // Uses the same direct-child test as convertNumberNode, but maps each node unchanged, with
        // no folding of deeper nodes.
        return list.filter {
            it.name.removePrefix("$prefix/").contains("/").not()
        }.map(transform)
    }

    /**
     * Every type other than BOOLEAN and STRING counts as a number.
     */
    fun isNumberNode(type: UpNodeType) =
        type.let { it != UpNodeType.BOOLEAN && it != UpNodeType.STRING }

    /**
     * Lists the path and each of its ancestors, shortest first. Empty segments from leading,
     * doubled or trailing slashes are dropped: "/a//b/c" gives a, a/b, a/b/c. A name with no
     * non-empty segment, such as "/", is returned as is.
     */
    fun makeNames(name: String): List<String> {
        val splits = name.split("/").filter { it.isNotEmpty() }
        val result = mutableListOf<String>()
        if (splits.size > 1) {
            result.add(splits[0])
            for (i in 1 until splits.size) {
                result.add("${result.last()}/" + splits[i])
            }
        } else if (splits.size == 1) {
            result.add(splits[0])
        } else {
            result.add(name)
        }
        return result
    }

    /**
     * Lists the path and its ancestors, longest first, keeping segments exactly as split finds
     * them: "a/b/c" gives a/b/c, a/b, a. A name without a slash yields only itself.
     */
    fun makeNamesReverse(name: String): List<String> {
        var splits = name.split("/")
        val result = mutableListOf<String>()
        if (splits.size > 1) {
            while (splits.isNotEmpty()) {
                result.add(splits.joinToString("/"))
                splits = splits.dropLast(1)
            }
        } else if (splits.size == 1) {
            result.add(name)
        }
        return result
    }

    /**
     * Gives the default in its stored text form: "false" for BOOLEAN, null for STRING, and "0" for
     * every number type.
     */
    fun getDefaultValue(type: UpNodeType) =
        when (type) {
            UpNodeType.BOOLEAN -> false.toString()
            UpNodeType.STRING -> null
            else -> "0"
        }
}
