/*
 * Part of the cloud stand-in (see CloudStandIn): what the servers keep. Apps and their keys, users
 * and the tokens a login gives them, families with their appliances, resource packages with the
 * files served for them, uploads, the QR codes and bind codes it issued for appliances, the
 * products behind the short product codes appliances advertise, the add-device home's categories
 * and the gateway models sub-device models are bound through, the bind windows cellular
 * appliances open under their modules, the versions saved for devices before their bind, the app
 * versions the version service offers and the agreements' latest versions.
 * Families have floors with rooms (an appliance may be in one), members with roles and types,
 * virtual members and their pages' card settings; users have addresses and an avatar, and share
 * appliances with other users.
 * Its own content, there from the start and kept through clear(): the login page package (mPaaS
 * "sealogin", built from stubs/src/main/cloud/sealogin).
 */
package standin.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudState {

    /** Path prefix under which the stand-in serves the files of its resources. */
    public static final String FILES = "/download/resource/";
    /** Host of the URLs of those files. */
    public static final String FILE_HOST = "resource.appliance-iot.example";

    public static final class User {
        public final String userId;
        public final String account;
        final String password;
        /** The user's phone number, or null. */
        public volatile String phone;
        /** The families the user belongs to; the first is the current one. */
        public final List<Family> families = new ArrayList<>();
        /** The user's addresses by id, each as the user centre keeps it (its fields, address unit nested). */
        public final Map<String, Map<String, Object>> addresses = new LinkedHashMap<>();
        /** The URL of the avatar the user uploaded, or null. */
        public volatile String avatarUrl;

        User(String userId, String account, String password) {
            this.userId = userId;
            this.account = account;
            this.password = password;
        }
    }

    public static final class Family {
        public final String familyId;
        public volatile String name;
        /** Its administrator; a family gets another one when the administrator hands it over or leaves. */
        public volatile String ownerId;
        /** Its users' ids in the order they joined it (its creator first). */
        final List<String> joined = new ArrayList<>();
        /** Its members' roles (what the family calls them) and types by member id (unset: 0 its administrator, 2 others). */
        public final Map<String, String> roles = new HashMap<>();
        public final Map<String, Integer> memberTypes = new HashMap<>();
        /** Its virtual members (people without an account) by id: their name, avatarUrl and birthday. */
        public final Map<String, Map<String, Object>> virtualMembers = new LinkedHashMap<>();
        /** The cards aggregating its appliances by aggregation type (sortList, bigCardList, smallCardList). */
        public final Map<String, Map<String, Object>> aggCards = new HashMap<>();
        /** Its aggregation switches (lightAgg, curtainAgg, envAgg, offlineAgg, nonnetAgg, cameraAgg). */
        public final Map<String, String> aggSwitches = new HashMap<>();
        /** The family's appliances by device id, in bind order. */
        public final Map<String, Device> devices = new LinkedHashMap<>();
        /** The family's scenes as the scene server keeps them (id, sceneName, isOpen, details, deviceType). */
        public final List<Map<String, Object>> scenes = new ArrayList<>();
        /** The family's floors, each with its rooms in their order. */
        public final List<Floor> floors = new ArrayList<>();

        Family(String familyId, String name, String ownerId) {
            this.familyId = familyId;
            this.name = name;
            this.ownerId = ownerId;
        }
    }

    public static final class Floor {
        public final String floorId;
        public volatile String orderId;
        public volatile String name;
        public final List<Room> rooms = new ArrayList<>();

        Floor(String floorId, String orderId, String name) {
            this.floorId = floorId;
            this.orderId = orderId;
            this.name = name;
        }
    }

    public static final class Room {
        public final String roomId;
        public volatile String name;
        public final String roomClass;

        Room(String roomId, String name, String roomClass) {
            this.roomId = roomId;
            this.name = name;
            this.roomClass = roomClass;
        }
    }

    public static final class Device {
        public final String deviceId;
        public final String familyId;
        public final String ownerId;
        public volatile String name;
        /** The room of its family the appliance is in, or null. */
        public volatile String roomId;
        /**
         * Whatever else the bind request said about the appliance (upid, type id, model ...), and how
         * its family's pages show its card (cardStatus, cardSort, displayedInHomePage).
         */
        public final Map<String, Object> attributes = new LinkedHashMap<>();

        Device(String deviceId, String familyId, String ownerId, String name) {
            this.deviceId = deviceId;
            this.familyId = familyId;
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    /** An appliance its owner shares with another user, known by its uuid; confirmed once that user accepts it. */
    public static final class Share {
        public final String uuid;
        public final String deviceId;
        public final String fromUserId;
        public final String toUserId;
        public volatile boolean confirmed;

        Share(String uuid, String deviceId, String fromUserId, String toUserId) {
            this.uuid = uuid;
            this.deviceId = deviceId;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
        }
    }

    /** A resource package and where its file is served. */
    public record Resource(String type, String name, String version, String url, String md5, long size) {
    }

    public record Upload(String path, String userId, String name, byte[] data) {
    }

    /** A product model of the add-device catalogue, with the category (app type) it belongs to. */
    public record Model(String prodNo, String model, String brand, String brandCode, String typeId,
                        String appTypeCode, String appTypeName, String image) {
    }

    /** The product behind a short product code an appliance advertises (its long code, type id and categories). */
    public record Product(String shortCode, String productCode, String typeId, String appTypeCode, String midTypeCode) {
    }

    /** How a catalogue model is added: its bind type, the hotspot name prefix and the guide steps. */
    public record Guide(String prodNo, String bindType, String wifiName, List<String> steps) {
    }

    /**
     * The bind window a cellular appliance (its own mobile link, by its module: the IMEI, and the
     * module's type) keeps open in the cloud while it is bound to no one.
     */
    public record BindWindow(String moduleId, String moduleType, String deviceId, String typeId) {
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<Resource> resources = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Model> models = new ArrayList<>();
    private final Map<String, Guide> guides = new HashMap<>();
    private final Map<String, Product> products = new HashMap<>();
    /** category grouping of the add-device home -> the app types (codes) it lists, in order */
    private final Map<String, List<String>> categories = new LinkedHashMap<>();
    /** product number of a model bound through a gateway -> the product numbers of the gateway models */
    private final Map<String, List<String>> gateways = new HashMap<>();
    private final Map<String, QrCode> qrCodes = new HashMap<>();
    private final Map<String, Share> shares = new HashMap<>();
    /** bind code -> the user it was issued to */
    private final Map<Long, User> bindCodes = new HashMap<>();
    private final Map<Long, String> boundWithCode = new HashMap<>();
    private final Map<Long, String> bindCodeKeys = new HashMap<>();
    /** device id -> the bind window its cellular module opened */
    private final Map<String, BindWindow> windows = new LinkedHashMap<>();
    /** path prefixes of the services that are down (every request to them gets 503) */
    private final List<String> down = new ArrayList<>();
    /** device id -> the version a device's info was saved with before its bind (product code, type id, company, machine id, channel) */
    private final Map<String, Map<String, Object>> versions = new HashMap<>();
    /** app id -> the latest version the version service offers it (version, versionName, desc, resUrl, isChoose, isForce) */
    private final Map<String, Map<String, String>> appVersions = new HashMap<>();
    /** agreement (privacyAgreement, userAgreement) -> its latest version and the text that asks for consent again */
    private final Map<String, Map<String, String>> agreements = new HashMap<>();

    public CloudState() {
        addOwnContent();
    }

    /** The stand-in's own content: the login page package the build made (standin/cloud/sealogin.zip). */
    private void addOwnContent() {
        try (InputStream in = CloudState.class.getResourceAsStream("sealogin.zip")) {
            addResource("mPaaS", "sealogin", "1.0.0", "sealogin.zip", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes an app known with the key its requests are signed with. */
    public synchronized void registerApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /**
     * Offers a newer version of the app as the version service's latest: optional (the user may
     * upgrade, isChoose "1") or forced (the user must, isForce "1").
     */
    public synchronized void offerAppVersion(String appId, String version, String desc, boolean forced) {
        appVersions.put(appId, Map.of("version", version, "versionName", version, "desc", desc, "resUrl", "",
                "isChoose", forced ? "0" : "1", "isForce", forced ? "1" : "0"));
    }

    /** The latest version offered to the app, or null. */
    public synchronized Map<String, String> appVersion(String appId) {
        return appVersions.get(appId);
    }

    /** Publishes a new version of an agreement (privacyAgreement or userAgreement). */
    public synchronized void publishAgreement(String agreement, String version, String resignContent) {
        agreements.put(agreement, Map.of("version", version, "resignContent", resignContent));
    }

    /** The agreements' latest versions by agreement. */
    public synchronized Map<String, Map<String, String>> agreements() {
        return new HashMap<>(agreements);
    }

    /** The key of a registered app, or null. */
    public synchronized String appKey(String appId) {
        return apps.get(appId);
    }

    /**
     * A QR code the cloud issued for an appliance (its type: QRCODE_BIND, QRCODE_LOGIN_BIND,
     * QRCODE_LOGIN or NAHUI for a code a Nahui app shows), known by its token; an auth code's status:
     * 0 issued, 1 scanned, 2 confirmed, 3 cancelled.
     */
    public static final class QrCode {
        public final String token;
        public final String type;
        public final String deviceId;
        public final String typeId;
        public final String deviceName;
        public volatile int status;
        /** The session token a confirmed login code gave the terminal that showed it. */
        public volatile String loginToken;

        QrCode(String token, String type, String deviceId, String typeId, String deviceName) {
            this.token = token;
            this.type = type;
            this.deviceId = deviceId;
            this.typeId = typeId;
            this.deviceName = deviceName;
        }
    }

    /** Issues a QR code of the type for the appliance; returns its content as the code shows it. */
    public synchronized String issueQrCode(String type, String deviceId, String typeId, String deviceName) {
        QrCode code = new QrCode(newId(), type, deviceId, typeId, deviceName);
        qrCodes.put(code.token, code);
        return ("NAHUI".equals(type) ? "tuyaSmart--miniApp?url=godzilla://tyeff1gsusfeiasbew" : "https://qr.uhome.example/auth")
                + "?token=" + code.token;
    }

    /** The QR code of that content (or bare token), or null. */
    public synchronized QrCode qrCode(String content) {
        int at = content == null ? -1 : content.lastIndexOf("token=");
        return content == null ? null : qrCodes.get(at < 0 ? content : content.substring(at + 6));
    }

    /**
     * The bind code for the user's bind of a device (by its temporary id, or the password digest of
     * a SmartLink bind): one per user and key. An appliance that binds itself with it is bound to the user.
     */
    public synchronized long issueBindCode(User user, String key) {
        long code = (long) (user.userId + ":" + key).hashCode() & 0xffffffffL;
        bindCodes.put(code, user);
        bindCodeKeys.put(code, key);
        return code;
    }

    /** The key of the bind code the device bound itself with (its temporary id for a BLE bind), or null. */
    public synchronized String keyOfBoundDevice(String deviceId) {
        for (Map.Entry<Long, String> bound : boundWithCode.entrySet()) {
            if (bound.getValue().equals(deviceId)) {
                return bindCodeKeys.get(bound.getKey());
            }
        }
        return null;
    }

    /** The key (temporary id, password digest, MAC) a bind code was issued for, or null. */
    public synchronized String keyOfBindCode(long code) {
        return bindCodeKeys.get(code);
    }

    /** A new random session key (32 hex digits). */
    public String newSessionKey() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** The user a bind code was issued to, or null. */
    public synchronized User userOfBindCode(long code) {
        return bindCodes.get(code);
    }

    /**
     * An appliance binds itself with a bind code: it goes into the current family of the user the
     * code was issued to; null (nothing bound) for a code the cloud did not issue.
     */
    public synchronized Device bindWithCode(long code, String deviceId, String name, Map<String, Object> attributes) {
        User user = bindCodes.get(code);
        if (user == null) {
            return null;
        }
        boundWithCode.put(code, deviceId);
        return bind(user, null, deviceId, name, attributes);
    }

    /** The device that bound itself with the bind code, or null. */
    public synchronized String deviceBoundWith(long code) {
        return boundWithCode.get(code);
    }

    /** A cellular appliance's module opens its bind window (the appliance's, while it is unbound). */
    public synchronized void openBindWindow(BindWindow window) {
        windows.put(window.deviceId(), window);
    }

    /** The bind windows open under the module: those of its appliances bound to no one. */
    public synchronized List<BindWindow> openWindows(String moduleId) {
        List<BindWindow> open = new ArrayList<>();
        for (BindWindow window : windows.values()) {
            if (window.moduleId().equals(moduleId) && device(window.deviceId()) == null) {
                open.add(window);
            }
        }
        return open;
    }

    /** Saves the version of a device about to be bound (a broadcast-only one: the app reports it for the device). */
    public synchronized void saveVersion(String deviceId, Map<String, Object> version) {
        versions.put(deviceId, new LinkedHashMap<>(version));
    }

    /** The version saved for the device, or null. */
    public synchronized Map<String, Object> version(String deviceId) {
        Map<String, Object> version = versions.get(deviceId);
        return version == null ? null : new LinkedHashMap<>(version);
    }

    /** Creates an account with a family of its own. */
    public synchronized User addUser(String account, String password) {
        User user = new User(newId(), account, password);
        users.put(account, user);
        addFamily(user, account + "'s home");
        return user;
    }

    public synchronized Family addFamily(User owner, String name) {
        Family family = new Family(newId(), name, owner.userId);
        families.put(family.familyId, family);
        owner.families.add(family);
        family.joined.add(owner.userId);
        return family;
    }

    /** The user with that id, or null. */
    public synchronized User userById(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The users the family belongs to, in the order they joined it. */
    public synchronized List<User> members(Family family) {
        List<User> members = new ArrayList<>();
        for (String userId : family.joined) {
            User user = userById(userId);
            if (user != null && user.families.contains(family)) {
                members.add(user);
            }
        }
        return members;
    }

    /** A family's administrator destroys it: no one belongs to it any more and its appliances are unbound. */
    public synchronized void destroy(Family family) {
        families.remove(family.familyId);
        for (User user : users.values()) {
            user.families.remove(family);
        }
        family.devices.clear();
    }

    /** Makes the family the user's current (default) one. */
    public synchronized void setCurrent(User user, Family family) {
        user.families.remove(family);
        user.families.add(0, family);
    }

    public synchronized Floor addFloor(Family family, String orderId, String name) {
        Floor floor = new Floor(newId(), orderId, name);
        family.floors.add(floor);
        return floor;
    }

    /** The family's floor with that id (or, for a null id, with that order id), or null. */
    public synchronized Floor floor(Family family, String floorId, String orderId) {
        for (Floor floor : family.floors) {
            if (floorId != null ? floorId.equals(floor.floorId) : orderId != null && orderId.equals(floor.orderId)) {
                return floor;
            }
        }
        return null;
    }

    /** Removes the floor with its rooms; the appliances in them are then in no room. */
    public synchronized void removeFloor(Family family, Floor floor) {
        for (Room room : new ArrayList<>(floor.rooms)) {
            removeRoom(family, room);
        }
        family.floors.remove(floor);
    }

    public synchronized Room addRoom(Floor floor, String name, String roomClass) {
        Room room = new Room(newId(), name, roomClass);
        floor.rooms.add(room);
        return room;
    }

    /** The floor of the family the room is on, or null. */
    public synchronized Floor floorOf(Family family, String roomId) {
        for (Floor floor : family.floors) {
            for (Room room : floor.rooms) {
                if (room.roomId.equals(roomId)) {
                    return floor;
                }
            }
        }
        return null;
    }

    /** The family's room with that id, or null. */
    public synchronized Room room(Family family, String roomId) {
        Floor floor = floorOf(family, roomId);
        return floor == null ? null : floor.rooms.stream().filter(r -> r.roomId.equals(roomId)).findFirst().orElse(null);
    }

    /** Removes the room; its appliances are then in no room. */
    public synchronized void removeRoom(Family family, Room room) {
        Floor floor = floorOf(family, room.roomId);
        if (floor != null) {
            floor.rooms.remove(room);
        }
        for (Device device : family.devices.values()) {
            if (room.roomId.equals(device.roomId)) {
                device.roomId = null;
            }
        }
    }

    /** Puts the floor's rooms of those ids first, in that order; the others follow as they were. */
    public synchronized void orderRooms(Floor floor, List<String> roomIds) {
        List<Room> ordered = new ArrayList<>();
        for (String roomId : roomIds) {
            floor.rooms.stream().filter(r -> r.roomId.equals(roomId) && !ordered.contains(r)).findFirst().ifPresent(ordered::add);
        }
        floor.rooms.removeAll(ordered);
        floor.rooms.addAll(0, ordered);
    }

    /** Keeps a new address of the user (its fields as the user centre takes them); returns its id. */
    public synchronized String addAddress(User user, Map<String, Object> address) {
        String id = newId();
        Map<String, Object> kept = new LinkedHashMap<>(address);
        kept.put("id", id);
        kept.put("userId", user.userId);
        user.addresses.put(id, kept);
        return id;
    }

    /** Keeps the user's avatar as a file served at the URL it returns. */
    public synchronized String setAvatar(User user, String name, byte[] data) {
        String path = FILES + "avatar/" + user.userId + "/" + name;
        files.put(path, data.clone());
        user.avatarUrl = "https://" + FILE_HOST + path;
        return user.avatarUrl;
    }

    /** The user joins the family (once). */
    public synchronized void join(User user, Family family) {
        if (!user.families.contains(family)) {
            user.families.add(family);
            family.joined.remove(user.userId);
            family.joined.add(user.userId);
        }
    }

    /** The owner of the appliance shares it with the user; the share waits for that user's confirmation. */
    public synchronized Share share(Device device, User with) {
        Share share = new Share(newId(), device.deviceId, device.ownerId, with.userId);
        shares.put(share.uuid, share);
        return share;
    }

    /** The share with that uuid, or null (none, or cancelled). */
    public synchronized Share share(String uuid) {
        return uuid == null ? null : shares.get(uuid);
    }

    public synchronized void cancel(Share share) {
        shares.remove(share.uuid);
    }

    /** The user leaves the family. */
    public synchronized void leave(User user, Family family) {
        user.families.remove(family);
    }

    /** A new token for the account, or null when the account or password is wrong. */
    public synchronized String login(String account, String password) {
        User user = users.get(account);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        String token = newId() + newId();
        tokens.put(token, user);
        return token;
    }

    /** The user a token was given to, or null for a token no login gave (or one logged out). */
    public synchronized User user(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** A new token for the session of the given one, which is then no longer accepted; null for a token no login gave. */
    public synchronized String renew(String token) {
        User user = tokens.remove(token);
        if (user == null) {
            return null;
        }
        String renewed = newId() + newId();
        tokens.put(renewed, user);
        return renewed;
    }

    /** A login QR code is confirmed by the user: the terminal that showed it gets a session of that user. */
    public synchronized void confirmLogin(QrCode code, User user) {
        code.status = 2;
        code.loginToken = newId() + newId();
        tokens.put(code.loginToken, user);
    }

    public synchronized Family family(String familyId) {
        return families.get(familyId);
    }

    /**
     * Binds an appliance to the user, in the given family or (null) the user's current one; a new
     * bind of the same device moves it.
     */
    public synchronized Device bind(User user, String familyId, String deviceId, String name, Map<String, Object> attributes) {
        Family family = familyId == null ? user.families.get(0) : families.get(familyId);
        if (family == null) {
            throw new IllegalArgumentException("no family " + familyId);
        }
        unbind(deviceId);
        Device device = new Device(deviceId, family.familyId, user.userId, name);
        device.attributes.putAll(attributes);
        family.devices.put(deviceId, device);
        return device;
    }

    public synchronized void unbind(String deviceId) {
        for (Family family : families.values()) {
            family.devices.remove(deviceId);
        }
    }

    /** The appliances of all the user's families. */
    public synchronized List<Device> devices(User user) {
        List<Device> devices = new ArrayList<>();
        for (Family family : user.families) {
            devices.addAll(family.devices.values());
        }
        return devices;
    }

    /** Adds a resource package; its file is then served at the URL the resource names. */
    public synchronized Resource addResource(String type, String name, String version, String fileName, byte[] data) {
        String path = FILES + type + "/" + name + "/" + version + "/" + fileName;
        files.put(path, data.clone());
        Resource resource = new Resource(type, name, version, "https://" + FILE_HOST + path,
                md5(data), data.length);
        resources.removeIf(r -> r.type().equals(type) && r.name().equals(name) && r.version().equals(version));
        resources.add(resource);
        return resource;
    }

    /** The resources of a type (all for null). */
    public synchronized List<Resource> resources(String type) {
        List<Resource> list = new ArrayList<>();
        for (Resource resource : resources) {
            if (type == null || type.equals(resource.type())) {
                list.add(resource);
            }
        }
        return list;
    }

    /** The bytes served at a path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void addModel(Model model) {
        models.add(model);
    }

    public synchronized void describeModel(Guide guide) {
        guides.put(guide.prodNo(), guide);
    }

    public synchronized void addProduct(Product product) {
        products.put(product.shortCode(), product);
    }

    /** The add-device home lists the app type under the category grouping. */
    public synchronized void addCategory(String grouping, String appTypeCode) {
        categories.computeIfAbsent(grouping, g -> new ArrayList<>()).add(appTypeCode);
    }

    /** The add-device home's category groupings with their app types, in the order they were added. */
    public synchronized Map<String, List<String>> categories() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        categories.forEach((grouping, appTypes) -> copy.put(grouping, new ArrayList<>(appTypes)));
        return copy;
    }

    /** The catalogue model (product number) is bound through a gateway of the gateway model. */
    public synchronized void bindThrough(String prodNo, String gatewayProdNo) {
        gateways.computeIfAbsent(prodNo, p -> new ArrayList<>()).add(gatewayProdNo);
    }

    /** The gateway models (product numbers) the model is bound through; empty for a model bound by itself. */
    public synchronized List<String> gateways(String prodNo) {
        return new ArrayList<>(gateways.getOrDefault(prodNo, List.of()));
    }

    /** The product of that short product code, or null. */
    public synchronized Product product(String shortCode) {
        return products.get(shortCode);
    }

    /** The products behind the short product codes, in no order. */
    public synchronized List<Product> products() {
        return new ArrayList<>(products.values());
    }

    /** The guide of the catalogue model with that product number, or null. */
    public synchronized Guide guide(String prodNo) {
        return guides.get(prodNo);
    }

    /** The guides of the catalogue's models, in no order. */
    public synchronized List<Guide> guides() {
        return new ArrayList<>(guides.values());
    }

    /** The catalogue's models in the order they were added. */
    public synchronized List<Model> models() {
        return new ArrayList<>(models);
    }

    /** The bound appliance with that id, or null. */
    public synchronized Device device(String deviceId) {
        for (Family family : families.values()) {
            if (family.devices.containsKey(deviceId)) {
                return family.devices.get(deviceId);
            }
        }
        return null;
    }

    /** The user's appliance with that id, or null. */
    public synchronized Device device(User user, String deviceId) {
        for (Device device : devices(user)) {
            if (device.deviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public synchronized void keepUpload(String path, String userId, String name, byte[] data) {
        uploads.add(new Upload(path, userId, name, data.clone()));
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The service under that path prefix goes down (true: every request to it gets 503) or comes back (false). */
    public synchronized void serviceDown(String pathPrefix, boolean isDown) {
        down.remove(pathPrefix);
        if (isDown) {
            down.add(pathPrefix);
        }
    }

    /** Whether the service answering that path is down. */
    public synchronized boolean isDown(String path) {
        for (String prefix : down) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets users, tokens, families, resources, uploads, models, categories, products, QR codes, shares, bind
     * codes, saved versions, offered app versions and published agreements, and brings down services back;
     * registered apps, the cellular modules' bind windows (open again as their appliances are unbound) and the
     * stand-in's own content stay.
     */
    public synchronized void clear() {
        down.clear();
        models.clear();
        categories.clear();
        gateways.clear();
        products.clear();
        users.clear();
        tokens.clear();
        families.clear();
        resources.clear();
        files.clear();
        uploads.clear();
        qrCodes.clear();
        shares.clear();
        bindCodes.clear();
        boundWithCode.clear();
        bindCodeKeys.clear();
        versions.clear();
        appVersions.clear();
        agreements.clear();
        addOwnContent();
    }

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
