/*
 * Exercises tab 1 of the home screen, the signed-in user's list of works, through a live
 * EHomeActivity and a local AppServer that each test starts. Setup builds home through an
 * ActivityController, so tests can pause, restart, recreate and send new intents to it, and it
 * keeps the tab's RecyclerView in list. Logging in runs the real login screen: it enters a phone
 * number, reads the SMS code from AccountRoutes, types it and sets a password for a new user, then
 * seeds works over HTTP with the session token. The tests then check the paging, refreshing, the
 * per-work menu, multi-select delete and the reaction to a revoked token.
 */
package com.peltenix.redediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.config.ConfigManager;
import com.peltenix.efilmeditcore.edit.RenameActivity;
import com.peltenix.euercenter.login.ELoginActivity;
import com.peltenix.euercenter.login.LoginManager;
import com.peltenix.euercenter.login.UserSession;
import com.peltenix.euercenter.ui.vcode.VerificationCodeInputView;
import com.peltenix.redediting.mine.MineFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import appserver.AccountRoutes;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private AppServer server;
    /**
     * The controller is kept so the tests can drive home's lifecycle and deliver new intents to
     * it.
     */
    private ActivityController<? extends Activity> homeController;
    private Activity home;
    private RecyclerView list;

    @Before
    public void startServer() throws IOException {
        server = AppRun.serve();
        homeController = AppRun.controller(new Intent(RuntimeEnvironment.getApplication(), EHomeActivity.class));
        home = homeController.get();
        // Tab 1 is the ViewPager's second child; the list must be looked up again after home is
        // recreated, as aRecreatedHomeRefreshesTheWorksItShows does.
        list = ((ViewPager) home.findViewById(R.id.vpContainer)).getChildAt(1).findViewById(R.id.rvMain);
    }

    @After
    public void stopServer() {
        AppRun.destroyAll();
        // Logging out after every test keeps a session from the shared LoginManager and
        // UserSession instances out of the next test.
        LoginManager.getInstance().logout();
        server.stop();
    }

    /** Taps tab 1 and logs in on the login screen it opens, as a new user; seeds works first. */
    private void logInFromTab1(int works) throws IOException {
        ((ViewGroup) home.findViewById(R.id.tlBar)).getChildAt(1).performClick();
        // While logged out, tapping tab 1 opens the login screen instead of switching the page, so
        // the page stays 0 until the login is done.
        assertEquals(0, page());
        logIn(works);
        assertEquals(1, page());
    }

    private int page() {
        return ((ViewPager) home.findViewById(R.id.vpContainer)).getCurrentItem();
    }

    /** Logs in on the login screen the home screen opened, by SMS code; seeds works first. */
    private void logIn(int works) throws IOException {
        // Takes the login intent home started last; getNextStartedActivity consumes it.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ELoginActivity.class.getName(), login.getComponent().getClassName());
        // Home is paused and stopped while the login screen covers it, and restarted and resumed
        // at the end, so that home handles the return as it would on a device.
        homeController.pause().stop();
        ActivityController<? extends Activity> controller = AppRun.controller(login);
        Activity screen = controller.get();
        ((EditText) screen.findViewById(R.id.inputPhone)).setText("13800001234");
        screen.findViewById(R.id.buttonNext).performClick();
        // Waits for the code view and for the server to have made a code; codeOf gives null until
        // sendSms has run for this phone.
        AppRun.waitFor(() -> screen.findViewById(R.id.vciv_code) != null && AccountRoutes.codeOf(server, "13800001234") != null);
        VerificationCodeInputView code = screen.findViewById(R.id.vciv_code);
        // Types the code through the view's input connection, as a keyboard would, using the code
        // the server keeps.
        code.onCreateInputConnection(new EditorInfo()).commitText(AccountRoutes.codeOf(server, "13800001234"), 1);
        // A known user is finished at this point; a new user gets a password screen with
        // buttonStart instead.
        AppRun.waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.buttonStart) != null);
        if (!screen.isFinishing()) { // a new user sets a password
            ((EditText) screen.findViewById(R.id.inputPwd)).setText("abcd1234");
            screen.findViewById(R.id.buttonStart).performClick();
            AppRun.waitFor(screen::isFinishing);
        }
        // Works are uploaded only after login because upload sends the session's token; with works
        // = 3 the titles end in 1, 2 and 3, and the last one is the newest.
        for (int i = 1; i <= works; i++) {
            upload("作品" + i);
        }
        // The login screen is destroyed before home comes back, matching the end of a real return.
        controller.pause().stop().destroy();
        homeController.restart().resume();
    }

    private void upload(String title) throws IOException {
        // The video URL points at a file served by this server, and the save, copy and share
        // checks later compare against the same URL. 5242880 bytes is 5 × 1024 × 1024.
        post("/works/upload", "{\"title\":\"" + title + "\",\"video_url\":\"" + server.url()
                + "/templates/redcut_template_city/preview.mp4\",\"cover_url\":\"\",\"video_size\":\"5242880\"}");
    }

    private void post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        // The token comes from the current session, so post only succeeds after a login.
        connection.setRequestProperty("token", UserSession.getInstance().getToken());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test; the response stream is then closed.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private String title(int position) {
        // Reads the laid-out child at that index, so 0 is the top row shown, not an adapter
        // position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static String toast() {
        // Only the most recent toast is read, from its custom toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void tab1AsksForLoginThenListsTheUsersWorksPageByPage() throws IOException {
        // 25 works seeded; the first page holds 20, with the newest (number 25) on top.
        logInFromTab1(25);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 20);
        AppRun.waitFor(() -> list.getChildCount() > 0);
        assertEquals("作品25", title(0));

        // every pull shows the works made since, and a load-more after them the next page
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // Each upload followed by a pull must put the new work at the top once refreshing has
        // settled.
        for (String made : new String[] {"作品26", "作品27"}) {
            upload(made);
            refresh.autoRefresh();
            AppRun.waitFor(() -> refresh.getState() == RefreshState.None && title(0).equals(made));
        }
        refresh.autoLoadMore();
        // Load-more brings the rest: 25 seeded plus 2 uploaded is 27 in all.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 27);

        LoginManager.getInstance().logout();
        // Logging out empties the list.
        AppRun.waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void onlyALoginFromTab1SwitchesToIt() throws IOException {
        logInFromTab1(0);
        LoginManager.getInstance().logout();
        assertEquals(0, page());
        // A login started from elsewhere, not by tapping tab 1, leaves the page at 0.
        LoginManager.getInstance().startLogin(home);
        logIn(0);
        assertEquals(0, page());
    }

    @Test
    public void leavingALaterLoginScreenKeepsTab1() throws IOException {
        logInFromTab1(0);
        // The session is cleared without calling logout, then the login screen is opened and left
        // with back, and tab 1 must stay selected.
        UserSession.getInstance().clear(); // the session ended, as on an expired token
        LoginManager.getInstance().startLogin(home);
        ActivityController<? extends Activity> login = AppRun.controller(shadowOf(home).getNextStartedActivity());
        login.get().onBackPressed();
        login.pause().stop().destroy();
        assertEquals(1, page());
    }

    @Test
    public void aRecreatedHomeRefreshesTheWorksItShows() throws IOException {
        logInFromTab1(1);
        // Recreating home builds new fragments, so the list is found again through the
        // MineFragment's view.
        homeController.recreate();
        home = homeController.get();
        for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (page instanceof MineFragment) {
                list = page.getView().findViewById(R.id.rvMain);
            }
        }
        AppRun.waitFor(() -> list.getChildCount() == 1);
        upload("作品2");
        // A new intent whose ONREFRESH extra is "refresh" makes home reload the works, so the
        // second upload shows up.
        homeController.newIntent(new Intent(home, EHomeActivity.class).putExtra("ONREFRESH", "refresh"));
        AppRun.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void aWorksMenuPlaysSavesCopiesSharesRenamesAndDeletes() throws Exception {
        // The test starts only once ConfigManager holds a config.
        AppRun.waitFor(() -> ConfigManager.getInstance().getConfig() != null);
        logInFromTab1(2);
        AppRun.waitFor(() -> list.getChildCount() == 2);
        String video = server.url() + "/templates/redcut_template_city/preview.mp4";

        list.getChildAt(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        // The played reference is taken before the player starts, so it captures the source the
        // player is given.
        AtomicReference<DataSource> played = StandIn.played();
        AppRun.start(play);
        // The player receives the proxy cache's URL for the video, not the direct server URL.
        assertEquals(DataSource.toDataSource(SessionApplication.getProxyCache().getProxyUrl(video)), played.get());

        int[] buttons = {R.id.buttonSave, R.id.buttonCopy, R.id.buttonShare, R.id.buttonRename, R.id.buttonDelete};
        for (int button : buttons) {
            Thread.sleep(500); // taps closer than that are dropped (ClickUtils)
            list.getChildAt(0).findViewById(R.id.ivMore).performClick();
            Dialog menu = AppRun.dialog();
            menu.findViewById(button).performClick();
            // Every menu button closes the menu.
            assertFalse(menu.isShowing());
            if (button == R.id.buttonSave) {
                // The saved file is named after the video URL's last path segment.
                File saved = new File(Environment.getExternalStorageDirectory(), "preview.mp4");
                AppRun.waitFor(() -> "保存成功".equals(toast()));
                assertTrue(saved.length() > 0);
            } else if (button == R.id.buttonCopy) {
                ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copying puts the direct video URL, not the proxy one, on the clipboard.
                assertEquals(video, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                assertEquals("链接已复制！", toast());
            } else if (button == R.id.buttonShare) {
                AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
                // Sharing starts a chooser whose EXTRA_INTENT holds the real share intent; the
                // subject is the top row, the newer of the two works.
                Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("作品2", share.getStringExtra(Intent.EXTRA_SUBJECT));
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(video));
            } else if (button == R.id.buttonRename) {
                Intent request = shadowOf(home).getNextStartedActivity();
                ActivityController<? extends Activity> rename = AppRun.controller(request);
                assertTrue(rename.get() instanceof RenameActivity);
                ((EditText) rename.get().findViewById(R.id.etName)).setText("新名字");
                rename.get().findViewById(R.id.tvConfirm).performClick();
                AppRun.waitFor(rename.get()::isFinishing);
                // The rename screen's result is handed back to home by hand, as Robolectric does
                // not deliver it on its own.
                shadowOf(home).receiveResult(request, shadowOf(rename.get()).getResultCode(),
                        shadowOf(rename.get()).getResultIntent());
                AppRun.waitFor(() -> title(0).equals("新名字"));
            } else {
                // Deleting asks for confirmation; once confirmed the renamed top row is gone,
                // leaving the first upload.
                Dialog confirm = AppRun.dialog();
                confirm.findViewById(R.id.tvSure).performClick();
                AppRun.waitFor(() -> list.getChildCount() == 1);
                assertEquals("作品1", title(0));
            }
        }
        // what the stand-in holds now: one work, and the renamed one is gone
        homeController.newIntent(new Intent(home, EHomeActivity.class).putExtra("ONREFRESH", "refresh"));
        AppRun.waitFor(() -> list.getChildCount() == 1 && title(0).equals("作品1"));
    }

    @Test
    public void aLongPressSelectsWorksToDeleteTogether() throws IOException {
        logInFromTab1(3);
        AppRun.waitFor(() -> list.getChildCount() == 3);
        // A long press enters selection mode: the tab bar is hidden and the checkboxes appear.
        list.getChildAt(0).performLongClick();
        assertEquals(View.GONE, home.findViewById(R.id.tlBar).getVisibility());
        AppRun.waitFor(() -> list.getChildAt(0).findViewById(R.id.rbtCheck).isShown());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.rbtCheck)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.rbtCheck)).setChecked(true);
        // Rows 0 and 2 (works 3 and 1) are checked, so only work 2 should remain.
        home.findViewById(R.id.tvDelete).performClick();
        AppRun.dialog().findViewById(R.id.tvSure).performClick();
        // After the delete, selection mode ends: the tab bar is back and the checkboxes are
        // hidden.
        AppRun.waitFor(() -> list.getChildCount() == 1 && home.findViewById(R.id.tlBar).isShown());
        assertEquals("作品2", title(0));
        assertFalse(list.getChildAt(0).findViewById(R.id.rbtCheck).isShown());
    }

    @Test
    public void anExpiredTokenClearsTheSessionAndOpensTheLoginScreen() throws IOException {
        logInFromTab1(1);
        AppRun.waitFor(() -> list.getChildCount() == 1);
        // Revoking the token on the server makes the next request fail authentication; the refresh
        // below sends one.
        server.revokeToken(UserSession.getInstance().getToken());

        homeController.newIntent(new Intent(home, EHomeActivity.class).putExtra("ONREFRESH", "refresh"));
        AppRun.waitFor(() -> !UserSession.getInstance().isLoggedIn());
        assertEquals(ELoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", toast());
    }
}
