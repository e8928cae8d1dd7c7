/*
 * Maps each storage action name to the fully qualified class name of the action that handles it,
 * and hands each pair to the shared PluginActionManager. The names cover typed put and get of
 * single values, typed listing of sub-nodes, node deletion, the temporary memory store, and node
 * and data listeners. Some entries take their name from the handling class's ACTION constant and
 * others spell it out as a literal. Only name and class-name strings are passed here. No action
 * object is created and no storage is touched.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpAddDataListenerAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpAddNodeListenerAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpClearMemoryAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpDeleteMemoryAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpDeleteNodeAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetBooleanSubNodesAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetBooleanValueAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetDoubleSubNodesAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetDoubleValueAction;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetFloatSubNodesAction;

public class UpPluginStorageRegister {

  /**
   * Each class name is plain text, so a renamed or moved action class is not caught by the
   * compiler and has to be changed here by hand. Calling this twice repeats every
   * appendActionClassString call, and how a repeated name is treated is up to PluginActionManager.
   */
  public static void registerAction() {

    //注册常用方法
    PluginActionManager.getInstance().appendActionClassString(
        "putFloatValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutFloatValueAction");
    // For the action classes shown, the registered name is the same string that the class's
    // getAction returns. For example, UpGetBooleanValueAction pairs getBooleanValueForStorage with
    // its own ACTION. Literal names here should be kept equal to their classes in the same way.
    PluginActionManager.getInstance().appendActionClassString(
        "putIntegerValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutIntegerValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "putBooleanValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutBooleanValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "putStringValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutStringValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "putLongValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutLongValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "putDoubleValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutDoubleValueAction");
    //获取常用方法
    PluginActionManager.getInstance().appendActionClassString(
        "getIntegerValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetIntegerValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "getFloatValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetFloatValueAction");
    // Taking the name from UpGetBooleanValueAction.ACTION keeps the registry and getAction in step
    // when that constant's value changes. Literal names beside it have no such link.
    PluginActionManager.getInstance().appendActionClassString(
        UpGetBooleanValueAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetBooleanValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "getStringValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetStringValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        "getLongValueForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetLongValueAction");
    PluginActionManager.getInstance().appendActionClassString(
        UpGetDoubleValueAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetDoubleValueAction");
    //按照层级获取节点数据
    PluginActionManager.getInstance().appendActionClassString(
        "getIntegerSubNodesForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetIntegerSubNodesAction");
    // The sub-node actions read "storageName" and an optional "orderedType" instead of a key. An
    // orderedType of "0" or none means ascending order, and any other accepted value means
    // descending.
    PluginActionManager.getInstance().appendActionClassString(
        UpGetFloatSubNodesAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetFloatSubNodesAction");
    PluginActionManager.getInstance().appendActionClassString(
        UpGetBooleanSubNodesAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetBooleanSubNodesAction");
    PluginActionManager.getInstance().appendActionClassString(
        "getStringSubNodesForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetStringSubNodesAction");
    PluginActionManager.getInstance().appendActionClassString(
        "getLongSubNodesForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetLongSubNodesAction");
    // UpGetDoubleSubNodesAction validates its parameters exactly as the float variant does, then
    // asks the storage for double sub-nodes.
    PluginActionManager.getInstance().appendActionClassString(
        UpGetDoubleSubNodesAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetDoubleSubNodesAction");
    //删除节点
    PluginActionManager.getInstance().appendActionClassString(
        UpDeleteNodeAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpDeleteNodeAction");
    //内存数据
    PluginActionManager.getInstance().appendActionClassString(
        "setTemporaryStorageForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpPutMemoryAction");
    // These names route to memory actions that call the storage's memory-string methods, such as
    // deleteMemoryString and clearMemoryString. They are separate from the node-based put, get and
    // delete entries above.
    PluginActionManager.getInstance().appendActionClassString(
        "getTemporaryStorageForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpGetMemoryAction");
    // Deletion of one memory entry needs a non-empty "key". Clearing takes no parameters.
    PluginActionManager.getInstance().appendActionClassString(
        UpDeleteMemoryAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpDeleteMemoryAction");
    PluginActionManager.getInstance().appendActionClassString(
        UpClearMemoryAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpClearMemoryAction");

    //节点监听
    PluginActionManager.getInstance().appendActionClassString(
        UpAddNodeListenerAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpAddNodeListenerAction");
    // The add side, UpAddNodeListenerAction, first subscribes under eventName + "_" + key and only
    // then registers a node change listener on the storage. Removal is a separately named action.
    PluginActionManager.getInstance().appendActionClassString(
        "removeNodeListenerForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpRemoveNodeListenerAction");
    //数据监听
    PluginActionManager.getInstance().appendActionClassString(
        UpAddDataListenerAction.ACTION, "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpAddDataListenerAction");
    // UpAddDataListenerAction pairs with this removal name and uses the same eventName + "_" + key
    // subscription form, but registers a data change listener instead.
    PluginActionManager.getInstance().appendActionClassString(
        "removeDataListenerForStorage", "com.galdarix.uhome.uplus.plugin.upstorageplugin.action.UpRemoveDataListenerAction");
  }
}
