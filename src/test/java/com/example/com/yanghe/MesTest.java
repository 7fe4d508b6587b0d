/*
 * Exercises the app end to end under Robolectric. Each test seeds the "userinfo" preferences,
 * either through a real login call or by typing into LoginActivity. It then builds an activity and
 * checks views, toasts, dialogs, started intents and saved preferences. Replies are handled after
 * background requests, so tests wait on a condition with Waits.until before asserting. Robolectric
 * gives each test a fresh application, so preferences start empty.
 */
package com.example.com.yanghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.com.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;

/**
 * The MES side, against the stand-in server's users 1001 (tasks), 1002 (none)
 * and 1003 (password change).
 */
@RunWith(RobolectricTestRunner.class)
public class MesTest {
    /**
     * Uses the same preferences file and mode as LoginActivity and Comman.getFactoryId, so what
     * tests write here is what the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

    // what LoginActivity saves, fetched through the app's own MES call
    private void loggedIn(String workerNum) throws Exception {
        // Logs in through the same submitForm call the app uses, with the password these tests log
        // in with. It stores three of the keys LoginActivity stores and leaves out password.
        HashMap<String, String> params = HttpUtil.workerParams("LoginPage", "login", workerNum);
        params.put("Password", "123456");
        // getJSONObject throws when the reply has no data object, so a refused seed fails the test
        // at once.
        JSONObject user = new JSONObject(HttpUtil.submitForm(params)).getJSONObject("data");
        prefs.edit().putString("user", user.toString()).putString("WorkerNum", workerNum).putBoolean("login", true).commit();
    }

    private MenuActivity menuWithTasksShown(boolean tasks) throws Exception {
        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final GridView grid = (GridView) menu.findViewById(R.id.gridViewone);
        // The grid's adapter being set is the condition waited for before the task list is
        // checked.
        Waits.until(() -> grid.getAdapter() != null);
        // The task list is expected to be visible only for a user with tasks, and gone otherwise.
        assertEquals(tasks ? View.VISIBLE : View.GONE, menu.findViewById(R.id.lvtask).getVisibility());
        return menu;
    }

    private LoginActivity typeLogin(String workerNum, String password) {
        // login does not use its view argument, so null is passed instead of the button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.worknum)).setText(workerNum);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.login(null);
        return login;
    }

    private View popupItem(MenuActivity menu, int id) {
        // Clicking the more button opens the popup, and the item is looked up in the latest
        // popup's content view.
        menu.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void logInSavesTheUserAndOpensTheMenu() throws Exception {
        final LoginActivity login = typeLogin("1001", "123456");
        // LoginActivity finishes only after saving, so waiting on isFinishing orders the
        // preference checks after the save.
        Waits.until(login::isFinishing);
        JSONObject user = new JSONObject(prefs.getString("user", ""));
        assertEquals("王工", user.getString("UserName"));
        // The saved list holds four rights, while menuShowsTheUserTheRightsOfType001AndTheTasks
        // expects three grid cells for the same user.
        assertEquals(4, user.getJSONArray("MobileRightCodeList").length());
        assertEquals("1001", prefs.getString("WorkerNum", ""));
        assertEquals("123456", prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("login", false));
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrEmptyLoginStaysWithAMessage_savedLoginGoesStraightToTheMenu() throws Exception {
        final LoginActivity wrong = typeLogin("1001", "999999");
        // The MES refusal message is awaited as a toast. Nothing is saved, because the handler
        // returns before the edit.
        Waits.until(() -> "工号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(prefs.contains("user"));

        // A blank password is caught before any request, so the toast is checked without waiting.
        LoginActivity empty = typeLogin("1001", " ");
        assertEquals("请输入工号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Setting the login flag alone is enough for LoginActivity to skip the form.
        prefs.edit().putBoolean("login", true).commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuShowsTheUserTheRightsOfType001AndTheTasks() throws Exception {
        loggedIn("1001");
        MenuActivity menu = menuWithTasksShown(true);
        assertEquals("王工", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        // The team text has two blanks after the line and one after the team, so it is compared
        // untrimmed.
        assertEquals("一号线  甲班 ", ((TextView) menu.findViewById(R.id.teamname)).getText().toString());
        assertEquals("质量部", ((TextView) menu.findViewById(R.id.depname)).getText().toString().trim());
        GridView grid = (GridView) menu.findViewById(R.id.gridViewone);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_tasktitle).getVisibility());
        ListView tasks = (ListView) menu.findViewById(R.id.lvtask);
        assertEquals(2, tasks.getAdapter().getCount());
        TextView first = (TextView) tasks.getAdapter().getView(0, null, tasks);
        assertEquals("入库包材检验待办 3 条", first.getText().toString());
        // three rights: one row of three 90dp cells
        assertEquals(MenuActivity.dip2px(menu, 90f) * 3, grid.getLayoutParams().width);
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void withoutTasksTheListIsHiddenAndTheGridHasThreeScreenWideColumns() throws Exception {
        loggedIn("1002");
        MenuActivity menu = menuWithTasksShown(false);
        assertEquals(View.GONE, menu.findViewById(R.id.tv_tasktitle).getVisibility());
        GridView grid = (GridView) menu.findViewById(R.id.gridViewone);
        assertEquals(2, grid.getAdapter().getCount());
        // Without tasks the grid spans the whole screen width in pixels, still in three columns.
        assertEquals(menu.getResources().getDisplayMetrics().widthPixels, grid.getLayoutParams().width);
        assertEquals(3, grid.getNumColumns());
        // TeamName "其它" is not shown
        assertEquals("二号线  ", ((TextView) menu.findViewById(R.id.teamname)).getText().toString());
    }

    @Test
    public void pullToRefreshFetchesTheTasksAgain() throws Exception {
        loggedIn("1001");
        MenuActivity menu = menuWithTasksShown(true);
        final ListView tasks = (ListView) menu.findViewById(R.id.lvtask);
        // The adapter instance from before the pull; a different instance afterwards shows the
        // list was rebuilt from a fresh reply.
        final Object before = tasks.getAdapter();
        SwipeRefreshLayout refresh = pull(menu);
        Waits.until(() -> tasks.getAdapter() != before);
        assertEquals(2, tasks.getAdapter().getCount());
        // The refresh indicator must be off once the reply is handled.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aUserWithoutRightsGetsTheTasksOnAPull() throws Exception {
        loggedIn("1001");
        // With the rights emptied the grid gets no adapter, so the task list is the only sign that
        // the pull's request came back.
        JSONObject user = new JSONObject(prefs.getString("user", "")).put("MobileRightCodeList", new JSONArray());
        prefs.edit().putString("user", user.toString()).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final ListView tasks = (ListView) menu.findViewById(R.id.lvtask);
        pull(menu);
        Waits.until(() -> tasks.getAdapter() != null);
        assertEquals(2, tasks.getAdapter().getCount());
        assertNull(((GridView) menu.findViewById(R.id.gridViewone)).getAdapter());
    }

    private static SwipeRefreshLayout pull(MenuActivity menu) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) menu.findViewById(R.id.refresh);
        // Marks the layout as refreshing, as a real pull does before the listener fires.
        refresh.setRefreshing(true);
        // the pull gesture's end: SwipeRefreshLayout calls its listener
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        return refresh;
    }

    @Test
    public void aGridItemOpensItsModule() throws Exception {
        loggedIn("1001");
        MenuActivity menu = menuWithTasksShown(true);
        GridView grid = (GridView) menu.findViewById(R.id.gridViewone);
        // Position 1 selects the second cell, whose right's code and module extras are checked
        // next.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("001001005", started.getStringExtra("code"));
        // The started intent is passed to MainActivity, which reads title and url from it.
        MainActivity module = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("扫码发料", ((TextView) module.findViewById(R.id.title)).getText().toString());
        assertEquals("http://mes.example/mobile/issue.html", shadowOf((WebView) module.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void changePasswordFromTheMorePopup() throws Exception {
        loggedIn("1003");
        MenuActivity menu = menuWithTasksShown(false);
        // Clicks the change-password item of the more popup.
        popupItem(menu, R.id.changepassword).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        ((EditText) change.findViewById(R.id.oldpassword)).setText("123456");
        ((EditText) change.findViewById(R.id.newpassword)).setText("654321");
        ((EditText) change.findViewById(R.id.repassword)).setText("654321");
        change.changePassword(null);
        // The screen finishes only on code "1", so this waits for the MES to accept the change.
        Waits.until(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Clearing the login flag makes LoginActivity show the form, so the new password can be
        // tried.
        prefs.edit().remove("login").commit();
        // A login with the new password shows that the MES stored it.
        final LoginActivity login = typeLogin("1003", "654321");
        Waits.until(login::isFinishing);
    }

    @Test
    public void emptyUnequalOrWrongPasswordsGiveAMessage() throws Exception {
        // Only WorkerNum is needed, because changePassword reads it from the preferences.
        prefs.edit().putString("WorkerNum", "1001").commit();
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText old = (EditText) change.findViewById(R.id.oldpassword);
        EditText neu = (EditText) change.findViewById(R.id.newpassword);
        EditText re = (EditText) change.findViewById(R.id.repassword);
        // With the old field empty, the blank check fires first.
        neu.setText("654321");
        re.setText("654321");
        change.changePassword(null);
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        // All fields are now filled, but the repeat differs in its last digit, so the equality
        // check fires.
        old.setText("000000");
        re.setText("654322");
        change.changePassword(null);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        re.setText("654321");
        change.changePassword(null);
        // A matching pair with a wrong old password reaches the MES. Its refusal message is shown,
        // and the screen stays open.
        Waits.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void logOutForgetsTheLoginAndReturnsToLogin() throws Exception {
        loggedIn("1002");
        // A password is added so the test can check that logging out removes it.
        prefs.edit().putString("password", "123456").commit();
        final MenuActivity menu = menuWithTasksShown(false);
        popupItem(menu, R.id.exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出", shadowOf(confirm).getTitle().toString());
        // Confirming the dialog performs the logout.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(menu::isFinishing);
        // None of user, login or password may remain after logout.
        assertFalse(prefs.contains("user") || prefs.contains("login") || prefs.contains("password"));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerServerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        loggedIn("1002");
        MenuActivity menu = menuWithTasksShown(false);
        // The version check starts by itself with the menu, and its update offer is awaited as a
        // dialog.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要更新", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, including the start of the download
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(menu).getNextStartedService();
        assertEquals(DownLoadServerice.class.getName(), service.getComponent().getClassName());
        // The service fetches the URL held in Comman.dowloadurl, which the version check set.
        assertEquals("http://mes.example/download/app-1.0.2.apk", Comman.dowloadurl);

        // Robolectric does not run started services by itself, so the service is driven by hand.
        Robolectric.buildService(DownLoadServerice.class, service).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // Each check takes the next started activity and stops at the first one with ACTION_VIEW,
        // since the download runs on its own thread.
        Waits.until(() -> {
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
        });
        // The content URI carries the authority made of the package name plus .fileprovider, and
        // the file update.apk.
        assertEquals("content://com.example.com.yanghe.fileprovider/update/update.apk", install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(app.getFilesDir(), "update.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        // The installed version name is set to the offered version, 1.0.2, so the check finds
        // nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.2";
        loggedIn("1002");
        menuWithTasksShown(false);
        // No condition marks the end of the check, so the test waits about one second, 20 steps of
        // 50 ms, and then expects no dialog.
        for (int i = 0; i < 20; i++) {
            Waits.until(() -> true);
            Thread.sleep(50);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lineAndTeamAreRefreshedOnStart() throws Exception {
        loggedIn("1001");
        // Stale line and team values are saved, so the screen starts with old values that the
        // refresh must replace.
        JSONObject stale = new JSONObject(prefs.getString("user", "")).put("LineName", "旧产线").put("TeamName", "旧班组");
        prefs.edit().putString("user", stale.toString()).commit();
        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final TextView team = (TextView) menu.findViewById(R.id.teamname);
        // The text changes once the refreshed user arrives.
        Waits.until(() -> "一号线  甲班 ".equals(team.getText().toString()));
        // The refresh also writes the new user back to the preferences.
        assertEquals("一号线", new JSONObject(prefs.getString("user", "")).getString("LineName"));
    }

    @Test
    public void backTwiceExits() throws Exception {
        loggedIn("1002");
        MenuActivity menu = menuWithTasksShown(false);
        // One back press only warns with a toast.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // A security manager that allows everything except exit turns System.exit into an
        // exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if the second press did not call System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored, so later tests keep the usual exit behavior.
            System.setSecurityManager(before);
        }
        // The menu is also finishing after the second press.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void notificationsAreClearedOnStart() throws Exception {
        loggedIn("1002");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted before the menu starts.
        manager.notify(1, new Notification.Builder(app).setContentTitle("待办").build());
        assertEquals(1, shadowOf(manager).size());
        Robolectric.buildActivity(MenuActivity.class).setup();
        // The count is checked right after setup without waiting, so the clearing happens during
        // setup.
        assertEquals(0, shadowOf(manager).size());
    }
}
