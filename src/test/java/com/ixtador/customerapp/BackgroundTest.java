/*
 * Tests the app's background work: push notifications, the boot broadcast, the alarms it arms and
 * the notification services those alarms start. Each runs against local REST and push servers that
 * are started once for the class and published through system properties. setUp reloads the alert
 * settings held by a process-wide controller and clears the notification history; the After step
 * destroys the push client singleton, so every test starts a fresh push session. The helpers fire
 * an armed alarm by action, find a started service's intent and run that service by hand, and read
 * a posted notification's text by id.
 */
package com.ixtador.customerapp;

import static com.ixtador.customerapp.AuthTest.offMainThread;
import static com.ixtador.customerapp.AuthTest.signIn;
import static com.ixtador.customerapp.AuthTest.waitUntil;
import static com.ixtador.customerapp.ServerTestBase.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.service.DailyNotificationService;
import com.ixtador.customerapp.service.HourlyNotificationService;
import com.ixtador.customerapp.sync.MenuItemSyncAdapter;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.FavoritesUtils;
import com.ixtador.customerapp.utils.MKSAccountUtils;
import com.ixtador.customerapp.utils.PushNotificationUtils;
import com.ixtador.sagepushnotification.SagePushNotification;
import com.ixtador.sagepushnotification.service.PushNotificationService;
import com.ixtador.stubserver.PushServer;
import com.ixtador.stubserver.StubServer;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push notifications, boot, the alarms and the notification services, against the stand-in
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AuthTest.SystemAccountManager.class, BackgroundTest.NotificationHistory.class})
public class BackgroundTest {

    /** Keeps the text of every notification posted, also of one that a later one replaced. */
    @Implements(NotificationManager.class)
    public static class NotificationHistory extends ShadowNotificationManager {
        /**
         * Copy-on-write because notifications can be posted from service threads while the test
         * thread reads the list. It is cleared in setUp, so it holds only one test's
         * notifications, in posting order.
         */
        static final List<String> sTexts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // String.valueOf records "null" for a notification without text, so every post adds
            // one entry. super.notify keeps the usual shadow storage, so getNotification still
            // finds it.
            sTexts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            super.notify(tag, id, notification);
        }
    }

    // Shared by all tests, so data a test changes in its store stays changed for later tests in
    // this class.
    private static StubServer sServer;
    private static PushServer sPush;
    private Application mApp;

    @BeforeClass
    public static void startServers() {
        // Port 0 picks a free port for each server; the push server is given the REST server.
        sServer = StubServer.start(0);
        sPush = PushServer.start(sServer, 0);
        // Set before any test runs, under the names for the base URL and the push port, pointing
        // at the two servers.
        System.setProperty("customerapp.base_url", sServer.getBaseUrl());
        System.setProperty("customerapp.push_port", String.valueOf(sPush.getPort()));
    }

    @AfterClass
    public static void stopServers() {
        sServer.stop();
        System.clearProperty("customerapp.base_url");
        System.clearProperty("customerapp.push_port");
    }

    @Before
    public void setUp() {
        // Each test gets the Robolectric application, which is new for every test.
        mApp = RuntimeEnvironment.getApplication();
        // The controller is a process-wide singleton: read this test's (default) alert settings.
        AlertNotificationController.alertPreferencesChanged(mApp);
        // Clears notifications left over from an earlier test, which the size-based waits would
        // otherwise count.
        NotificationHistory.sTexts.clear();
    }

    @After
    public void endPushSession() {
        // The push client is a process-wide singleton: its session ends with the test, as it would
        // with the process.
        SagePushNotification.destroyInstance();
    }

    @Test
    public void pushOfEachSubjectPostsItsNotification() {
        // The signed-in account's access token is what the push service must be started with.
        signIn("parent", "Password1!");
        PushNotificationUtils.connectToPushServer(mApp);
        Intent start = startedService(PushNotificationService.class);
        assertEquals("127.0.0.1", start.getStringExtra(PushNotificationService.EXTRA_HOST));
        assertEquals(Credentials.getCredentials().getAccessToken(), start.getStringExtra(PushNotificationService.EXTRA_TOKEN));
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and started here.
        Robolectric.buildService(PushNotificationService.class, start).create().startCommand(0, 1);

        // One push of each subject for the signed-in user; they are delivered on the push client's
        // threads, so the asserts below first wait.
        sPush.push("parent", "StudentAccess", "true");
        sPush.push("parent", "RequestExistingStudent", "liam,emma");
        sPush.push("parent", "GrantExistingStudent", "emma");
        sPush.push("parent", "DenyExistingStudent", "Liam Lee");
        sPush.push("parent", "RecommendedItem", "Pat,101");

        // Waits for two of the notifications; the texts for the other ids are then checked
        // directly.
        waitUntil(() -> text(Constants.RECOMMENDED_ITEM_NOTIFY_ID) != null && text(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID) != null);
        assertEquals("You have been allowed access to the application features", text(Constants.STUDENT_ACCESS_NOTIFY_ID));
        assertEquals("User liam is requesting access to emma's account", text(Constants.REQUEST_EXISTING_STUDENT_NOTIFY_ID));
        assertEquals("You have been granted access to emma's account", text(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID));
        assertEquals("You have been denied access to Liam Lee's account", text(Constants.DENY_EXISTING_STUDENT_NOTIFY_ID));
        // Besides notifications, pushes change stored state: the access preference, one saved
        // access request, a student record and a recommended item for the recipe.
        assertTrue(SageSharedPreferences.getSharedPreferences(mApp).getAllowedAccess());
        assertEquals(1, SugarRecord.count(StudentAccountAccessRequest.class));
        assertEquals(1, SugarRecord.find(Student.class, "USERNAME=?", "emma").size());
        assertEquals(1, SugarRecord.count(RecommendedItem.class, "RECIPE_ID=?", new String[]{"101"}));
    }

    @Test
    public void logOutEndsThePushSessionAndTheNextUserGetsTheirPushes() {
        logIn("parent");
        runService(PushNotificationService.class); // started by log-in
        YourProfileActivity profile = Robolectric.buildActivity(YourProfileActivity.class).setup().get();
        // Log-out asks for confirmation; the looper idle shows the dialog so its positive button
        // can be clicked.
        profile.findViewById(R.id.log_out_disassociate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] launcher = new Intent[1];
        // Assigning inside the condition keeps the started activity, because
        // getNextStartedActivity removes it from the queue.
        waitUntil(() -> (launcher[0] = shadowOf(mApp).getNextStartedActivity()) != null); // log-out is done
        assertEquals(LoginRegisterActivity.class.getName(), launcher[0].getComponent().getClassName());

        logIn("student");
        runService(PushNotificationService.class); // started by log-in
        // After log-out the parent's push is not delivered to the student's session, so it stays
        // pending at the server while the student's push arrives.
        sPush.push("parent", "GrantExistingStudent", "emma");
        sPush.push("student", "RecommendedItem", "Pat,101");

        waitUntil(() -> text(Constants.RECOMMENDED_ITEM_NOTIFY_ID) != null);
        assertNull(text(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID));
        assertEquals(1, sPush.pending("parent"));
    }

    @Test
    public void bootArmsTheAlarmsAndConnectsToPush() {
        signIn("parent", "Password1!");
        // Boot must both arm the alarms and start the push service.
        boot();

        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
            // Each alarm is due in the future, so none fires at once.
            assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime());
        }
        // Exactly four alarm actions are armed, one per background job.
        assertEquals(Set.of(Constants.ACTION_MENU_ITEM_SYNC_ALARM, Constants.ACTION_FAVORITES_CHECK_ALARM,
                Constants.ACTION_HOURLY_NOTIFICATION_CHECK_ALARM, Constants.ACTION_DAILY_NOTIFICATION_CHECK_ALARM), actions);
        assertNotNull(startedService(PushNotificationService.class));
    }

    @Test
    public void favoritesCheckAlarmAlertsWhenAFavoriteRecipeIsOnToday() {
        // A two-week cycle starting this Monday puts today in week 1 of the cycle.
        Menu menu = save(Menu.class, "{name:'Lunch', cycleLength:2, menuFirstDate:'" + thisMonday() + "'}");
        // Converts the calendar day into the day number the menu items use, so the week 1 item is
        // on today.
        int today = DateUtils.convertDayToSageDay(Calendar.getInstance());
        // The same recipe served in week 2 is stored first, so it is the favorite's MenuItem.
        save(MenuItem.class, "{recipeId:101, week:2, day:1, name:'Pasta', menuId:" + menu.getId() + "}");
        save(MenuItem.class, "{recipeId:101, week:1, day:" + today + ", name:'Pasta', menuId:" + menu.getId() + "}");
        save(MenuItemFavorite.class, "{recipeId:101}");
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(mApp);
        prefs.setAccountType("student");
        // The favorites check only looks at the preferred menu of a student account.
        prefs.setPreferredMenuId(menu.getId().intValue());
        prefs.commit();

        FavoritesUtils.setupFavoritesCheckAlarm(mApp);
        // Firing the alarm runs the receiver, which must find today's week 1 entry for recipe 101
        // even though the week 2 one was saved first.
        fireAlarm(Constants.ACTION_FAVORITES_CHECK_ALARM);

        assertEquals("One or more of your favorite menu items are on the menu today!", text(Constants.FAVORITE_ITEM_NOTIFY_ID));
    }

    @Test
    public void menuSyncAlarmRequestsASyncThatReplacesTheMenu() {
        signIn("parent", "Password1!");
        // Stores the server's menu 11 locally, keeping its id of 11.
        Menu menu = save(Menu.class, new Gson().toJson(sServer.store().menu(11)));
        assertEquals(11L, (long) menu.getId());
        MenuItemSyncAdapter.setupMenuItemSyncAlarm(mApp);
        fireAlarm(Constants.ACTION_MENU_ITEM_SYNC_ALARM);
        Account account = AuthenticationUtils.getCurrentAccount(mApp);
        // The alarm only asks the sync framework for a sync on the current account and the
        // provider's authority; it does not run one.
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.ixtador.customerapp.provider").syncRequests);

        // What the sync manager then does; the second sync follows a daily offering dropped.
        sync(account);
        assertEquals(2, SugarRecord.count(DailyOffering.class, "MENU_ID=?", new String[]{"11"}));
        assertTrue(SugarRecord.count(MenuItem.class, "MENU_ID=?", new String[]{"11"}) > 0);
        // Counted after the first sync to check that the second keeps the same number of allergen
        // rows.
        long allergenRows = SugarRecord.count(MenuItemAllergen.class);
        assertTrue(allergenRows > 0);
        // Removing item 1122 from the server store is what drops one of the two daily offerings in
        // the next sync.
        sServer.store().items.remove(sServer.store().item(1122));
        sync(account);
        assertEquals(1, SugarRecord.count(DailyOffering.class, "MENU_ID=?", new String[]{"11"}));
        assertEquals(allergenRows, SugarRecord.count(MenuItemAllergen.class)); // replaced, not copied
    }

    @Test
    public void lowBalanceAlarmAlertsForEachAccountBelowTheUsersThreshold() {
        logIn("parent");
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(mApp);
        // Alerts on with a threshold of 30, so only balances under 30 produce a notification.
        prefs.setMKSAlertLowBalance(true);
        prefs.setMKSDefaultBalanceThreshold(30);
        prefs.commit();
        sServer.store().school(2).hasOdin = true;
        sServer.store().mksAccounts.add(JsonParser.parseString("{schoolId:'2', studentIdNum:'200345', "
                + "studentLastName:'Parker', studentName:'Emma Parker', balance:'12.00'}").getAsJsonObject());
        // Links students 2 and 3 to the two account ID numbers, so each account is matched to a
        // student.
        ChildrenTest.saveStudentIdNum(2, "100234");
        ChildrenTest.saveStudentIdNum(3, "200345");

        MKSAccountUtils.setupLowBalanceAlertAlarm(mApp);
        fireAlarm(Constants.ACTION_MKS_LOW_BALANCE_ALERT);
        // The broadcast stays open while the balances are asked for, and closes after the last.
        BroadcastReceiver receiver = shadowOf(mApp).getReceiversForIntent(
                new Intent(Constants.ACTION_MKS_LOW_BALANCE_ALERT).setPackage(mApp.getPackageName())).get(0);
        // The receiver calls goAsync, so the broadcast stays open until the balance lookups finish
        // its pending result.
        assertTrue(shadowOf(receiver).wentAsync());
        ShadowBroadcastPendingResult broadcast = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
        waitUntil(() -> broadcast.getFuture().isDone());

        waitUntil(() -> NotificationHistory.sTexts.size() == 2);
        // One notification per account below 30, in lookup order, each giving the balance to two
        // decimals.
        assertEquals(List.of(
                "MyKidsSpending account balance for Sam Parker has fallen below threshold. Current balance is $23.45",
                "MyKidsSpending account balance for Emma Parker has fallen below threshold. Current balance is $12.00"),
                NotificationHistory.sTexts);
    }

    @Test
    public void lowBalanceAlarmCancelsItselfWhenTheAlertIsOff() {
        // The alert preference is left at its setUp default, so firing the alarm cancels it and
        // posts nothing.
        MKSAccountUtils.setupLowBalanceAlertAlarm(mApp);
        fireAlarm(Constants.ACTION_MKS_LOW_BALANCE_ALERT);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(null, text(Constants.MKS_LOW_BALANCE_ID));
    }

    @Test
    public void dailyServicePostsTheFavoriteOnToday() {
        signIn("parent", "Password1!");
        // The stand-in serves a new recipe today (menu 11, week 1 starting this Monday).
        StubServer.Menu serverMenu = sServer.store().menu(11);
        serverMenu.menuFirstDate = thisMonday();
        StubServer.MenuItem special = new StubServer.MenuItem();
        special.id = 9901;
        special.menuId = 11;
        special.recipeId = 199;
        special.week = 1;
        // ISO day of week, Monday 1 to Sunday 7, set on the server's item so that the service
        // finds it on today.
        special.day = LocalDate.now().getDayOfWeek().getValue();
        special.name = "Harvest Pie";
        sServer.store().items.add(special);
        // Local copies of the menu and item, plus a favorite for recipe 199, let the daily service
        // match today's item against the favorites.
        save(Menu.class, new Gson().toJson(serverMenu));
        save(MenuItem.class, new Gson().toJson(special));
        save(MenuItemFavorite.class, "{recipeId:199}");
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(mApp);
        prefs.setAccountType("parent");
        prefs.setParentMenuId(11);
        prefs.commit();

        boot();
        // The fired alarm starts the daily service, which is then run by hand because Robolectric
        // does not run started services.
        fireAlarm(Constants.ACTION_DAILY_NOTIFICATION_CHECK_ALARM);
        runService(DailyNotificationService.class);

        // The wait compares strings, because text returns null until the notification is posted
        // and String.valueOf turns that into "null".
        waitUntil(() -> String.valueOf(text(Constants.FAVORITE_ITEM_NOTIFY_ID)).contains("Harvest Pie"));
        assertEquals("Your favorite item \"Harvest Pie\" is on the menu today!", text(Constants.FAVORITE_ITEM_NOTIFY_ID));
    }

    @Test
    public void hourlyServicePostsTheNewRecommendation() {
        signIn("student", "Password1!");
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(mApp);
        prefs.setAccountType("student");
        prefs.commit();

        boot();
        fireAlarm(Constants.ACTION_HOURLY_NOTIFICATION_CHECK_ALARM);
        runService(HourlyNotificationService.class);

        // The expected recommendation comes from server item 1103.
        String item = sServer.store().item(1103).name;
        waitUntil(() -> String.valueOf(text(Constants.RECOMMENDED_ITEM_NOTIFY_ID)).contains(item));
        // The new recommendation is also stored, once.
        assertEquals(1, SugarRecord.count(RecommendedItem.class));
    }

    private void boot() {
        // Sent to the app's own package so its boot receiver gets it; the idle runs the receiver
        // on the main looper.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mApp.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sync(Account account) {
        // Runs the sync off the main thread, with the constructor's true flag, an empty extras
        // bundle and no provider client, doing what the sync manager would do.
        offMainThread(() -> {
            new MenuItemSyncAdapter(mApp, true).onPerformSync(account, new Bundle(),
                    "com.ixtador.customerapp.provider", null, new SyncResult());
            return null;
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireAlarm(String action) {
        // Fires the first armed alarm whose PendingIntent carries the action and idles, so its
        // receiver runs before returning. It fails if none is armed, which also catches an alarm
        // that cancelled itself.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms().fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No alarm armed for " + action);
    }

    private Intent startedService(Class<? extends Service> service) {
        Intent intent;
        // Drains the queue of started services up to the first intent for the given class. Intents
        // it skips are removed, so a later call cannot find them.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail(service.getSimpleName() + " was not started");
        return null;
    }

    private <T extends Service> void runService(Class<T> service) {
        // Start flags 0 and start id 1, as a first start from the intent the app sent.
        Robolectric.buildService(service, startedService(service)).create().startCommand(0, 1);
    }

    // Unlike NotificationHistory, this gives only the latest notification for an id with no tag,
    // or null if there is none or it has no text.
    private String text(int notificationId) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    private static <T extends SugarRecord> T save(Class<T> type, String json) {
        // The tests pass single-quoted JSON with bare keys, which Gson's fromJson accepts.
        T record = new Gson().fromJson(json, type);
        record.save();
        return record;
    }

    private static String thisMonday() {
        // The Monday of the current Monday-to-Sunday week, so on a Sunday it is six days back,
        // written as MM/dd/yyyy for the menu's first date.
        return LocalDate.now().with(DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }
}
