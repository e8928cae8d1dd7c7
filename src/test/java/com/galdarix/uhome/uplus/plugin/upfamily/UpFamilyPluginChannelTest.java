/*
 * Checks the family plugin's channel methods against a fake cloud. setUp starts the app and a user
 * domain bound to the cloud rule, registers the family plugin's actions and opens the family
 * management page, whose engine the Dart wrapper drives. Each test seeds users, families, floors,
 * rooms, devices and shares straight into CloudState, logs in through the domain and sends methods
 * on the family channel through call or ok. Each test then checks the cloud state and the domain's
 * cached user. Where the domain refreshes after a change, the test polls with waitFor rather than
 * asserting at once. tearDown closes the pages and then logs the domain out.
 */
package com.galdarix.uhome.uplus.plugin.upfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * Flutter pages manage families through the family plugin's channel, and the user domain carries
 * it to the cloud: renaming (the family's administrator only), floors and rooms, destroying and
 * leaving a family, the current family, members and virtual members, handing a family over,
 * renaming appliances, moving them to a room or another family, removing them, answering shares,
 * and the family's cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpFamilyPluginChannelTest {
    /**
     * Fake cloud that each test seeds before login and inspects afterwards. As a rule field it is
     * built anew for every test instance.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * User domain started against the cloud rule. Tests log in and out through it and read its
     * cached user, families and devices.
     */
    private UpUserDomain domain;
    /**
     * Wraps the family page's Flutter engine so tests can invoke channel methods as the Dart side
     * would.
     */
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        domain = FlutterPages.startUserDomain(cloud, app);
        UpFamilyPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://family/manage").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
        FlutterPages.logOut(domain);
    }

    @Test
    public void theAdministratorRenamesTheFamilyAndThePageListsIt() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        // addUser gives each user a family of their own, first in their list, and that user
        // administers it.
        CloudState.Family home = ada.families.get(0);
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        List<String> events = new ArrayList<>();
        // Records every domain event name so the test can wait for the family-list refresh that
        // the rename sets off.
        domain.registerListener((what, d) -> events.add(what));

        Dart.Call rename = call("updateFamilyInfoForFamily", "familyId", home.familyId, "familyName", "Beach house");

        // The cloud's family already holds the new name when the reply arrives, so the call
        // finishes the cloud update before it answers.
        assertEquals("000000", ((Map<?, ?>) rename.result()).get("retCode"));
        assertEquals("Beach house", home.name);
        // the rename refreshes the family list; the page then lists the new name
        FlutterPages.waitFor(() -> events.contains(UpUserDomainListener.ON_REFRESH_FAMILY_LIST_SUCCESS));
        // retData here is keyed by family id, and each entry holds an info map with the family
        // name.
        Map<?, ?> families = (Map<?, ?>) ((Map<?, ?>) call("getFamiliesForFamily").result()).get("retData");
        assertEquals(1, families.size());
        assertEquals("Beach house", ((Map<?, ?>) ((Map<?, ?>) families.get(home.familyId)).get("info")).get("familyName"));
    }

    @Test
    public void aMemberCannotRenameTheFamily() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        // bob joins as a plain member, not the owner, and that is why his rename is refused.
        cloud.state().join(cloud.state().addUser("bob@example.com", "secret"), home);
        FlutterPages.logIn(domain, "bob@example.com", "secret");

        Dart.Call rename = call("updateFamilyInfoForFamily", "familyId", home.familyId, "familyName", "Bob's");

        // The call's toString is the failure message, so an unexpected success shows the whole
        // reply.
        assertFalse(rename.toString(), rename.isSuccess());
        assertEquals(home.name, cloud.state().family(home.familyId).name);
        assertFalse("Bob's".equals(home.name));
    }

    @Test
    public void theAdministratorAddsRenamesAndRemovesAFloor() {
        CloudState.Family home = cloud.state().addUser("ada@example.com", "secret").families.get(0);
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // ok fails the test unless the call succeeds. The family had no floors, so the new floor
        // is its first.
        ok("createFamilyFloorForFamily", "familyId", home.familyId, "floorOrderId", "2", "floorName", "Upstairs");
        CloudState.Floor floor = home.floors.get(0);
        assertEquals("Upstairs", floor.name);
        // the domain refreshes the family list, and the page's family then has the floor
        FlutterPages.waitFor(() -> !domain.getUser().getFamilyById(home.familyId).getInfo().getFloorList().isEmpty());
        ok("editFamilyFloorForFamily", "familyId", home.familyId, "floorId", floor.floorId, "floorName", "Attic");
        assertEquals("Attic", floor.name);
        // Editing only the name keeps order id 2 from the floor's creation.
        assertEquals("2", floor.orderId);
        ok("deleteFamilyFloorForFamily", "familyId", home.familyId, "floorId", floor.floorId);
        assertTrue(home.floors.isEmpty());
    }

    @Test
    public void theAdministratorArrangesTheRoomsOfAFloor() {
        CloudState.Family home = cloud.state().addUser("ada@example.com", "secret").families.get(0);
        // Floor seeded with order id 1. The later room call that names a floor by order id 1
        // resolves to this one.
        CloudState.Floor ground = cloud.state().addFloor(home, "1", "Ground");
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        String familyId = home.familyId;

        ok("familyAddRoomForFamily", "familyId", familyId, "floorId", ground.floorId, "roomName", "Kitchen", "roomClass", "kitchen");
        // the domain refreshes the family list, whose floor then has the room
        FlutterPages.waitFor(() -> domain.getUser().getFamilyById(familyId).getInfo().getFloorList().get(0).getRooms().size() == 1);
        // This variant picks the floor by order id rather than floor id, and it answers with the
        // new room's floor id and room id.
        Map<?, ?> study = (Map<?, ?>) ok("familyAddRoomNewForFamily", "familyId", familyId, "floorOrderId", "1", "roomName", "Study");
        assertEquals(ground.floorId, study.get("floorId"));
        List<?> listed = (List<?>) ok("refreshRoomListForFamily", "familyId", familyId, "floorId", ground.floorId);
        // Rooms are listed in creation order: Kitchen, then Study.
        assertEquals(List.of("Kitchen", "Study"), listed.stream().map(r -> ((Map<?, ?>) r).get("roomName")).collect(Collectors.toList()));
        ok("updateRoomNameForFamily", "familyId", familyId, "roomId", study.get("roomId"), "roomName", "Office");
        // sortList gives the new order by room id: Study (now Office) before Kitchen.
        ok("saveRoomsOrderForFamily", "familyId", familyId, "floorId", ground.floorId,
                "sortList", List.of(study.get("roomId"), ground.rooms.get(0).roomId));
        listed = (List<?>) ok("refreshRoomListForFamily", "familyId", familyId, "floorId", ground.floorId);
        assertEquals(List.of("Office", "Kitchen"), listed.stream().map(r -> ((Map<?, ?>) r).get("roomName")).collect(Collectors.toList()));
        // The cloud reorders ground.rooms to Office, Kitchen, so index 1 is Kitchen and Office
        // alone remains.
        ok("familyRemoveRoomForFamily", "familyId", familyId, "roomId", ground.rooms.get(1).roomId);
        assertEquals(List.of("Office"), ground.rooms.stream().map(r -> r.name).collect(Collectors.toList()));
    }

    @Test
    public void theAdministratorDestroysAFamilyAndAMemberLeavesOne() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.User bob = cloud.state().addUser("bob@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        CloudState.Family beach = cloud.state().addFamily(ada, "Beach house");
        cloud.state().join(bob, home);
        cloud.state().join(bob, beach);
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // Destroying beach removes it from the cloud, from bob's family list and from the domain's
        // cached user, and all of this is visible as soon as the reply arrives.
        ok("deleteFamilyAsAdminForFamily", "familyId", beach.familyId);
        assertNull(cloud.state().family(beach.familyId));
        assertFalse(bob.families.contains(beach));
        assertNull(domain.getUser().getFamilyById(beach.familyId));
        // Logs ada out so that bob can log in on the same domain.
        FlutterPages.logOut(domain);

        FlutterPages.logIn(domain, "bob@example.com", "secret");
        ok("exitFamilyAsMemberForFamily", "familyId", home.familyId);
        assertFalse(cloud.state().members(home).contains(bob));
    }

    @Test
    public void theFamilyAPageMakesCurrentIsTheCurrentOneAtTheNextLogin() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family beach = cloud.state().addFamily(ada, "Beach house");
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // The cloud takes the change by moving beach to the front of ada's list, which the wait
        // checks. After a fresh login the domain then reports beach as current.
        ok("setCurrentFamilyForFamily", "familyId", beach.familyId);

        FlutterPages.waitFor(() -> ada.families.get(0) == beach);
        FlutterPages.logOut(domain);
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        assertEquals(beach.familyId, domain.getUser().getCurrentFamily().familyId());
    }

    @Test
    public void aPageRenamesAnApplianceAndMovesItToAnotherRoom() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        CloudState.Room kitchen = cloud.state().addRoom(cloud.state().addFloor(home, "1", "Ground"), "Kitchen", "kitchen");
        // Binds DEV-0001 into home for ada with the given attributes.
        CloudState.Device fridge = cloud.state().bind(ada, home.familyId, "DEV-0001", "Fridge", Map.of("typeId", "fridge-type"));
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        ok("updateDeviceNameForFamily", "deviceId", "DEV-0001", "deviceName", "Kitchen fridge");
        assertEquals("Kitchen fridge", fridge.name);
        // after each change the domain refreshes its devices
        FlutterPages.waitFor(() -> "Kitchen fridge".equals(domain.getUser().getDeviceById("DEV-0001").deviceName()));
        ok("moveDevicesToOtherRoomForFamily", "familyId", home.familyId, "newRoomId", kitchen.roomId, "deviceIds", List.of("DEV-0001"));
        assertEquals(kitchen.roomId, fridge.roomId);
        FlutterPages.waitFor(() -> kitchen.roomId.equals(domain.getUser().getDeviceById("DEV-0001").getInfo().roomId()));
    }

    @Test
    public void theAdministratorSetsMembersRolesAndTypesAndHandsFamiliesOver() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.User bob = cloud.state().addUser("bob@example.com", "secret");
        CloudState.User cid = cloud.state().addUser("cid@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        CloudState.Family beach = cloud.state().addFamily(ada, "Beach house");
        // cid joins home before bob, and the first-member query answers with cid.
        cloud.state().join(cid, home);
        cloud.state().join(bob, home);
        cloud.state().join(bob, beach);
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        String familyId = home.familyId;

        Map<?, ?> first = (Map<?, ?>) ok("queryFirstMemberForFamily", "familyId", familyId);
        assertEquals(cid.userId, ((Map<?, ?>) first.get("memberInfo")).get("userId"));
        ok("modifyMemberRoleForFamily", "familyId", familyId, "memberId", bob.userId, "memberRole", "Grandson");
        // memberType is sent as the integer 1 and read back boxed, so the check below compares
        // with equals(1).
        ok("modifyMemberTypeForFamily", "familyId", familyId, "memberId", bob.userId, "memberType", 1);
        // The family info the page queries lags the change, so pageShows polls until bob shows
        // both the role and the type.
        pageShows(familyId, bob.userId, member -> "Grandson".equals(member.get("memberRole")) && member.get("memberType").equals(1));

        // Handing home over makes bob the owner while ada stays a member.
        ok("changeFamilyAdminForFamily", "familyId", familyId, "memberId", bob.userId);
        assertEquals(bob.userId, home.ownerId);
        assertTrue(cloud.state().members(home).contains(ada));
        // Leaving beach as administrator with bob's userId makes bob the owner of beach and takes
        // ada out of it.
        ok("exitFamilyAsAdminForFamily", "familyId", beach.familyId, "userId", bob.userId);
        assertEquals(bob.userId, beach.ownerId);
        assertFalse(cloud.state().members(beach).contains(ada));
    }

    @Test
    public void theAdministratorAddsAVirtualMemberAndChangesIt() {
        String familyId = cloud.state().addUser("ada@example.com", "secret").families.get(0).familyId;
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // V-1 is the id the page gives the virtual member, and the page later finds it under
        // memberInfo.userId.
        ok("addVirtualMemberForFamily", "familyId", familyId, "memberId", "V-1", "memberName", "Grandpa");
        ok("modifyVirtualMemberRoleForFamily", "familyId", familyId, "memberId", "V-1", "memberRole", "Grandfather");
        ok("modifyVirtualMemberForFamily", "familyId", familyId, "memberId", "V-1", "memberName", "Grandad", "birthday", "1950-01-01",
                "isCreater", false);

        // The virtual member's memberInfo carries the birthday and virtualUserFlag true.
        pageShows(familyId, "V-1", member -> "Grandad".equals(member.get("memberName")) && "Grandfather".equals(member.get("memberRole"))
                && ((Map<?, ?>) member.get("memberInfo")).get("birthday").equals("1950-01-01")
                && ((Map<?, ?>) member.get("memberInfo")).get("virtualUserFlag").equals(true));
    }

    @Test
    public void aPageMovesAppliancesToAnotherFamilyRemovesThemAndAnswersShares() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.User bob = cloud.state().addUser("bob@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        CloudState.Family beach = cloud.state().addFamily(ada, "Beach house");
        CloudState.Room porch = cloud.state().addRoom(cloud.state().addFloor(beach, "1", "Ground"), "Porch", "balcony");
        // Four appliances in home, one for each way of taking an appliance out of it.
        for (String id : List.of("DEV-1", "DEV-2", "DEV-3", "DEV-4")) {
            cloud.state().bind(ada, home.familyId, id, id, Map.of());
        }
        // DEV-5 and DEV-6 are bound to bob with no family and shared with ada, who answers the
        // shares.
        CloudState.Share lamp = cloud.state().share(cloud.state().bind(bob, null, "DEV-5", "Lamp", Map.of()), ada);
        CloudState.Share fan = cloud.state().share(cloud.state().bind(bob, null, "DEV-6", "Fan", Map.of()), ada);
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        String from = home.familyId;

        // With a room given, DEV-1 lands in beach's porch. The plain move below only changes
        // DEV-2's family.
        ok("moveDevicesToFamilyOrRoomForFamily", "familyId", from, "newFamilyId", beach.familyId,
                "newRoomId", porch.roomId, "newRoomName", "Porch", "deviceIds", List.of("DEV-1"));
        assertEquals(porch.roomId, beach.devices.get("DEV-1").roomId);
        ok("moveDevicesToFamilyForFamily", "familyId", from, "newFamilyId", beach.familyId, "deviceIds", List.of("DEV-2"));
        assertTrue(beach.devices.containsKey("DEV-2"));
        ok("unbindDeviceFromFamilyForFamily", "familyId", from, "deviceIds", List.of("DEV-3"));
        ok("removeDevicesFromFamilyForFamily", "familyId", from, "deviceIds", List.of("DEV-4"));
        // After the two moves, unbinding DEV-3 and removing DEV-4 leave home with no devices.
        assertTrue(home.devices.isEmpty());

        ok("confirmDeviceSharingRelationForFamily", "shareUuid", lamp.uuid);
        assertTrue(lamp.confirmed);
        // Of the three uuids, 'none' matches no share, so the reply lists it alone under
        // failShareUuids while fan's share is deleted.
        Map<?, ?> cancelled = (Map<?, ?>) ok("cancelDeviceSharingRelationForFamily", "shareUuids", List.of(lamp.uuid, fan.uuid, "none"));
        assertEquals(List.of("none"), ((Map<?, ?>) cancelled.get("data")).get("failShareUuids"));
        assertNull(cloud.state().share(fan.uuid));
    }

    @Test
    public void aPageSetsTheFamilysCards() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        CloudState.Device lamp = cloud.state().bind(ada, home.familyId, "DEV-1", "Lamp", Map.of());
        CloudState.Device fan = cloud.state().bind(ada, home.familyId, "DEV-2", "Fan", Map.of());
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        String familyId = home.familyId;

        // cardStatus follows the lists, with a big card as 2 and a small card as 0. cardSort is
        // the index in cardOrderList, so DEV-2 gets 0 and DEV-1 gets 1.
        ok("operateDeviceCardStatusForFamily", "familyId", familyId, "bigCardList", List.of("DEV-1"), "middleCardList", List.of(),
                "smallCardList", List.of("DEV-2"), "cardOrderList", List.of("DEV-2", "DEV-1"));
        assertEquals(Map.of("cardStatus", 2, "cardSort", 1), lamp.attributes);
        assertEquals(Map.of("cardStatus", 0, "cardSort", 0), fan.attributes);
        // The cloud stores each aggregation group's sortList under its aggType, here 0.
        ok("operateDeviceCardAggregationForFamily", "familyId", familyId, "aggCard", List.of(Map.of("aggType", "0", "sortList", List.of("DEV-1"))));
        assertEquals(List.of("DEV-1"), home.aggCards.get("0").get("sortList"));
        // A hidden appliance gets displayedInHomePage 2.
        ok("setAggregationDeviceHomepageHiddenForFamily", "familyId", familyId, "devicesDisplayed", List.of("DEV-1"), "devicesHidden", List.of("DEV-2"));
        assertEquals(2, fan.attributes.get("displayedInHomePage"));
        // familyAgg carries switches per family, and home's switch map then holds lightAgg 1.
        ok("operateAggregationSwitchForFamily", "source", "1", "familyAgg", List.of(Map.of("familyId", familyId, "lightAgg", "1")));
        assertEquals(Map.of("lightAgg", "1"), home.aggSwitches);
    }

    @Test
    public void eachApplianceOfTheAggregatedCardsGetsItsCardsParent() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        cloud.state().bind(ada, home.familyId, "DEV-1", "Lamp", Map.of());
        cloud.state().bind(ada, home.familyId, "DEV-2", "Curtain", Map.of());
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        ok("operateDeviceCardAggregationForFamily", "familyId", home.familyId, "aggCard", List.of(
                Map.of("aggType", "0", "sortList", List.of("DEV-1")), Map.of("aggType", "1", "sortList", List.of("DEV-2"))));
        // Each aggType gives a parent id of a prefix plus the family id: type 0 gives lightAggId
        // plus the id and type 1 gives curtainAggId plus the id. The domain's cached devices
        // already hold these when the reply arrives.
        assertEquals("lightAggId" + home.familyId, domain.getUser().getDeviceById("DEV-1").getInfo().getAggregationParentId());
        assertEquals("curtainAggId" + home.familyId, domain.getUser().getDeviceById("DEV-2").getInfo().getAggregationParentId());
    }

    /**
     * Waits until the family information a page queries shows the member of that id so (a query
     * joins a refresh of the information that may have begun before the change).
     */
    private void pageShows(String familyId, String id, Predicate<Map<?, ?>> shows) {
        // Each poll sends a fresh queryFamilyInfoForFamily and matches the member by
        // memberInfo.userId. Because ok is used, a failed query fails the test instead of being
        // retried.
        FlutterPages.waitFor(() -> ((List<?>) ((Map<?, ?>) ok("queryFamilyInfoForFamily", "familyId", familyId)).get("members"))
                .stream().map(member -> (Map<?, ?>) member)
                .anyMatch(member -> id.equals(((Map<?, ?>) member.get("memberInfo")).get("userId")) && shows.test(member)));
    }

    /** Calls a method that succeeds; its data. */
    private Object ok(String method, Object... keyValues) {
        return FlutterPages.retData(call(method, keyValues));
    }

    private Dart.Call call(String method, Object... keyValues) {
        // keyValues alternate keys and values for the argument map. Every call goes to the family
        // channel and waits for its reply, so callers can read the result at once.
        Dart.Call call = dart.invokeMethod("family", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        return call;
    }
}
