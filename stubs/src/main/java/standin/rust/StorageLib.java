package standin.rust;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * lib_storage of the rust_uplus stand-in: the node tree in SQLite ("rust.upstorage.db" in the
 * directory given to init, table simple_path_tree, which is also where the app migrates its old
 * store to), memory strings in a map, and change listeners. Node types are the ordinals of the
 * app's UpNodeType: 0 int, 1 long, 2 float, 3 double, 4 bool, 5 string.
 */
final class StorageLib {

    private static final String DB_NAME = "rust.upstorage.db";
    private static final String TABLE = "simple_path_tree";
    private static final int INT = 0;
    private static final int LONG = 1;
    private static final int FLOAT = 2;
    private static final int DOUBLE = 3;
    private static final int BOOL = 4;
    private static final int STRING = 5;

    /** Union tags of the reply (StorageFlat) and of a node's value (NodeData). */
    private static final int TAG_BOOL = 6;
    private static final int TAG_STR = 7;
    private static final int TAG_LIST = 8;

    private static SQLiteDatabase db;
    private static final Map<String, String> memory = new LinkedHashMap<>();
    private static final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    private StorageLib() {
    }

    static synchronized ByteBuffer call(Map<String, String> p) {
        String action = p.get("action");
        if ("init".equals(action)) {
            if (db != null) {
                db.close();
            }
            db = SQLiteDatabase.openOrCreateDatabase(new File(p.get("path"), DB_NAME), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS simple_path_tree(spt_uuid TEXT UNIQUE NOT NULL, "
                    + "spt_name TEXT UNIQUE NOT NULL, spt_create_time INTEGER NOT NULL, "
                    + "spt_update_time INTEGER NOT NULL, spt_type INTEGER NOT NULL, spt_value TEXT)");
            return bool(true, 0, "");
        }
        switch (action) {
            case "put_memory_string":
                putMemory(p.get("name"), p.get("value"));
                return bool(true, 0, "");
            case "get_memory_string":
                return str(memory.containsKey(p.get("name")) ? memory.get(p.get("name")) : p.get("default_value"));
            case "delete_memory_string":
                if (memory.containsKey(p.get("name"))) {
                    memory.remove(p.get("name"));
                    notifyMemory("delete", p.get("name"));
                    return bool(true, 0, "");
                }
                return bool(false, 0, "");
            case "clear_memory_string":
                List<String> keys = new ArrayList<>(memory.keySet());
                memory.clear();
                for (String key : keys) {
                    notifyMemory("delete", key);
                }
                return bool(true, 0, "");
            default:
                break;
        }
        if (db == null) {
            return bool(false, 2, "storage is not initialised");
        }
        String name = p.get("name");
        switch (action) {
            case "put_int": return bool(put(name, INT, p.get("value")), 0, "");
            case "put_long": return bool(put(name, LONG, p.get("value")), 0, "");
            case "put_float": return bool(put(name, FLOAT, p.get("value")), 0, "");
            case "put_double": return bool(put(name, DOUBLE, p.get("value")), 0, "");
            case "put_bool": return bool(put(name, BOOL, p.get("value")), 0, "");
            case "put_string": return bool(put(name, STRING, p.get("value")), 0, "");
            case "get_int":
            case "get_long":
            case "get_float":
            case "get_double":
            case "get_bool":
            case "get_string":
                return get(name, typeOf(action.substring(4)), p.get("default_value"));
            case "delete_node":
                return bool(delete(name), 0, "");
            case "get_int_sub_nodes":
            case "get_long_sub_nodes":
            case "get_float_sub_nodes":
            case "get_double_sub_nodes":
            case "get_bool_sub_nodes":
            case "get_string_sub_nodes":
                return subNodes(name, typeOf(action.substring(4, action.length() - 10)), p.get("sort_type"));
            default:
                throw new IllegalArgumentException("lib_storage: unknown action " + action);
        }
    }

    /** mem_add, mem_remove, node_add and node_remove. */
    static void listen(Map<String, String> p, Object listener) {
        String action = p.get("action");
        String kind = action.substring(0, action.indexOf('_'));
        if (action.endsWith("_add")) {
            listeners.add(new Object[] {kind, p.get("name"), listener});
        } else {
            for (Object[] l : listeners) {
                if (l[0].equals(kind) && l[1].equals(p.get("name")) && l[2].equals(listener)) {
                    listeners.remove(l);
                }
            }
        }
    }

    private static int typeOf(String name) {
        switch (name) {
            case "int": return INT;
            case "long": return LONG;
            case "float": return FLOAT;
            case "double": return DOUBLE;
            case "bool": return BOOL;
            default: return STRING;
        }
    }

    private static void putMemory(String key, String value) {
        boolean changed = !memory.containsKey(key) || !value.equals(memory.get(key));
        memory.put(key, value);
        if (changed) {
            notifyMemory("update", key);
        }
    }

    /**
     * Writes a node, creating missing parent nodes with the type's zero value. A node or parent
     * of another type makes the write fail.
     */
    private static boolean put(String name, int type, String value) {
        long now = System.currentTimeMillis();
        String[] node = find(name);
        if (node != null) {
            if (Integer.parseInt(node[2]) != type) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("spt_value", value);
            values.put("spt_update_time", now);
            db.update(TABLE, values, "spt_name = ?", new String[] {name});
            notifyNode("update", name);
            return true;
        }
        List<String> parents = new ArrayList<>();
        for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
            parents.add(name.substring(0, i));
        }
        db.beginTransaction();
        try {
            for (String parent : parents) {
                String[] existing = find(parent);
                if (existing == null) {
                    insert(parent, type, type == STRING ? null : type == BOOL ? "false" : "0", now);
                } else if (Integer.parseInt(existing[2]) != type) {
                    return false;
                }
            }
            insert(name, type, value, now);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyNode("add", name);
        return true;
    }

    private static void insert(String name, int type, String value, long now) {
        ContentValues values = new ContentValues();
        values.put("spt_uuid", UUID.randomUUID().toString());
        values.put("spt_name", name);
        values.put("spt_create_time", now);
        values.put("spt_update_time", now);
        values.put("spt_type", type);
        values.put("spt_value", value);
        db.insertOrThrow(TABLE, null, values);
    }

    private static boolean delete(String name) {
        String prefix = name + "/";
        int count = db.delete(TABLE, "spt_name = ? OR substr(spt_name, 1, ?) = ?",
                new String[] {name, String.valueOf(prefix.length()), prefix});
        if (count > 0) {
            notifyNode("delete", name);
        }
        return count > 0;
    }

    /** name, value, type, create time, update time of one node, or null. */
    private static String[] find(String name) {
        try (Cursor c = db.query(TABLE, new String[] {"spt_name", "spt_value", "spt_type", "spt_create_time", "spt_update_time"},
                "spt_name = ?", new String[] {name}, null, null, null)) {
            return c.moveToFirst() ? row(c) : null;
        }
    }

    private static String[] row(Cursor c) {
        return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
    }

    private static ByteBuffer get(String name, int type, String defaultValue) {
        String[] node = find(name);
        String value = node != null && Integer.parseInt(node[2]) == type && node[1] != null ? node[1] : defaultValue;
        FlatBufferBuilder b = new FlatBufferBuilder();
        int container;
        try {
            container = wrapper(b, type, value);
        } catch (NumberFormatException e) {
            container = wrapper(b, type, defaultValue);
        }
        return Flat.intCodeRoot(b, type == STRING ? TAG_STR : type + 2, container, 0, "");
    }

    /** The value tags of NodeData run one below the reply's tags: 1 int ... 6 string. */
    private static int wrapper(FlatBufferBuilder b, int type, String value) {
        switch (type) {
            case INT: return Flat.intWrapper(b, Integer.parseInt(value));
            case LONG: return Flat.longWrapper(b, Long.parseLong(value));
            case FLOAT: return Flat.floatWrapper(b, Float.parseFloat(value));
            case DOUBLE: return Flat.doubleWrapper(b, Double.parseDouble(value));
            case BOOL: return Flat.boolWrapper(b, Boolean.parseBoolean(value));
            default: return Flat.strWrapper(b, value);
        }
    }

    /**
     * The direct sub-nodes of name that have the given type. Numbers are ordered by value (sort
     * type "0" ascending, else descending), booleans and strings by name.
     */
    private static ByteBuffer subNodes(String name, int type, String sortType) {
        String prefix = name + "/";
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[] {"spt_name", "spt_value", "spt_type", "spt_create_time", "spt_update_time"},
                "substr(spt_name, 1, ?) = ? AND spt_type = ?",
                new String[] {String.valueOf(prefix.length()), prefix, String.valueOf(type)}, null, null, "spt_name")) {
            while (c.moveToNext()) {
                if (c.getString(0).indexOf('/', prefix.length()) < 0) {
                    rows.add(row(c));
                }
            }
        }
        if (type != BOOL && type != STRING) {
            Comparator<String[]> byValue = Comparator.comparingDouble(r -> Double.parseDouble(r[1]));
            rows.sort(("0".equals(sortType) ? byValue : byValue.reversed()).thenComparing(r -> r[0]));
        }
        FlatBufferBuilder b = new FlatBufferBuilder();
        int[] nodes = new int[rows.size()];
        for (int i = 0; i < nodes.length; i++) {
            String[] r = rows.get(i);
            int nodeName = b.createString(r[0]);
            int value = wrapper(b, type, r[1]);
            b.startTable(6);
            b.addLong(2, Long.parseLong(r[4]), 0L);
            b.addLong(1, Long.parseLong(r[3]), 0L);
            b.addOffset(5, value, 0);
            b.addInt(3, type, 0);
            b.addOffset(0, nodeName, 0);
            b.addByte(4, (byte) (type + 1), 0);
            nodes[i] = b.endTable();
        }
        int vector = Flat.tableVector(b, nodes);
        b.startTable(1);
        b.addOffset(0, vector, 0);
        return Flat.intCodeRoot(b, TAG_LIST, b.endTable(), 0, "");
    }

    private static ByteBuffer bool(boolean value, int code, String error) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_BOOL, Flat.boolWrapper(b, value), code, error);
    }

    private static ByteBuffer str(String value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_STR, Flat.strWrapper(b, value), 0, "");
    }

    private static void notifyMemory(String action, String key) {
        for (Object[] l : listeners) {
            if ("mem".equals(l[0]) && key.equals(l[1])) {
                send(l[2], action, key);
            }
        }
    }

    /** Listeners of the node and of its parent nodes are told. */
    private static void notifyNode(String action, String name) {
        for (Object[] l : listeners) {
            if ("node".equals(l[0]) && (name.equals(l[1]) || name.startsWith(l[1] + "/"))) {
                send(l[2], action, name);
            }
        }
    }

    private static void send(Object listener, String action, String name) {
        RustUplus.later(() -> {
            FlatBufferBuilder b = new FlatBufferBuilder();
            int a = b.createString(action);
            int n = b.createString(name);
            b.startTable(2);
            b.addOffset(1, n, 0);
            b.addOffset(0, a, 0);
            RustUplus.deliver(listener, Flat.finish(b, b.endTable()));
        });
    }
}
