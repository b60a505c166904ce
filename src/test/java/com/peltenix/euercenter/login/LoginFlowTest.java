/*
 * Drives ELoginActivity's login screens against a local AppServer. Tests type the phone number,
 * read the SMS code the server recorded, type it through the code view's input connection and
 * finish with a button, then check the session and the server's token-to-user mapping. Two
 * LoginListener instances on the LoginManager singleton record labeled events in one list, so each
 * test can check which callbacks fired and in what order. setUp clears UserSession and registers
 * the listeners, and tearDown removes them and stops the server. Waits pump the main looper so
 * server answers and screen changes arrive.
 */
package com.peltenix.euercenter.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.peltenix.eframework.TestApplication;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.net.AndroidHttpParams;
import com.peltenix.eframework.net.ErrorHandler;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.euercenter.R;
import com.peltenix.euercenter.ui.vcode.VerificationCodeInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AccountRoutes;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoginFlowTest {
    /**
     * Every test uses this number, and the server's recorded codes are looked up by it.
     */
    private static final String PHONE = "13800001234";

    /**
     * One shared list keeps the order across both listeners, for example home before preview.
     */
    private final List<String> events = new ArrayList<>();
    /** Named as the home screen names them. */
    private final LoginManager.LoginListener home = new LoginManager.LoginListener() {
        @Override
        public void onLogout() {
            events.add("home:logout");
        }

        @Override
        public void onLoginPause() {
            events.add("home:cancel");
        }

        @Override
        public void onLoginDestroy() {
            events.add("home:login");
        }
    };
    /** Named as the template preview names them. */
    private final LoginManager.LoginListener preview = new LoginManager.LoginListener() {
        @Override
        public void onLogout() {
            events.add("preview:logout");
        }

        @Override
        public void onLogin() {
            events.add("preview:login");
        }

        @Override
        public void onLoginCancel() {
            events.add("preview:cancel");
        }
    };
    private AppServer server;
    private ActivityController<ELoginActivity> controller;
    private ELoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and url() reports the address to use.
        server = AppServer.start(0);
        System.setProperty("redediting.api.url", server.url());
        RetrofitManager.init(new AndroidHttpParams(BaseApplication.getApplication()) {
            @Override
            public String getToken() {
                // The token is read from UserSession, so once a login has stored one, this is what
                // getToken returns.
                return UserSession.getInstance().getToken();
            }

            @Override
            public ErrorHandler getErrorHandler() {
                // Errors are dropped here; tests check the screen's error texts instead.
                return e -> { };
            }
        });
        // Clearing the session first makes each test start logged out.
        UserSession.getInstance().clear();
        LoginManager.getInstance().addListener(home);
        LoginManager.getInstance().addListener(preview);
    }

    @After
    public void tearDown() {
        // LoginManager is a singleton, so without removal these listeners would also record the
        // next test's events.
        LoginManager.getInstance().removeListener(home);
        LoginManager.getInstance().removeListener(preview);
        System.clearProperty("redediting.api.url");
        server.stop();
    }

    @Test
    public void newNumberRegistersSetsPasswordAndLoginFinishes() {
        toSmsScreen(R.id.buttonNext);
        typeCode(smsCode());
        // For a new number, a correct code leads on to the password screen with buttonStart.
        waitUntil(() -> view(R.id.buttonStart) != null);
        EditText pwd = view(R.id.inputPwd);
        pwd.setText("abcdefgh");
        // "abcdefgh" has letters only, so the rule fails: the button stays disabled and the error
        // text shows.
        assertFalse(view(R.id.buttonStart).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.tvPhoneError).getVisibility());
        assertEquals("密码必须是数字和字母组合", text(R.id.tvPhoneError));
        // Mixing letters and digits satisfies the rule and enables the button.
        pwd.setText("abcd1234");
        assertTrue(view(R.id.buttonStart).isEnabled());
        finishWith(R.id.buttonStart);
        String token = UserSession.getInstance().getToken();
        // The server maps the issued token to the same user id that the session holds.
        assertEquals(UserSession.getInstance().getUserId(), server.userOf(token));
        // Login events appear only after the finished activity is destroyed, home first, then
        // preview.
        assertEquals(Arrays.asList("home:login", "preview:login"), events);
    }

    @Test
    public void existingNumberLogsInByCodeAndByPasswordAndLogsOut() {
        register("abcd1234");
        toSmsScreen(R.id.buttonNext);
        // For a registered number, the code screen also offers the password-login link.
        assertEquals(View.VISIBLE, view(R.id.tvUserPwd).getVisibility());
        typeCode(smsCode());
        // For an existing account, a correct code alone logs in and finishes the activity.
        waitUntil(activity::isFinishing);
        controller.pause().stop().destroy();
        String token = UserSession.getInstance().getToken();
        // checkToken replaces the token. The wait ends once it differs, and the new token must
        // still map to the same user.
        UserSession.getInstance().checkToken();
        waitUntil(() -> !token.equals(UserSession.getInstance().getToken()));
        assertEquals(UserSession.getInstance().getUserId(), server.userOf(UserSession.getInstance().getToken()));
        LoginManager.getInstance().logout();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Logout events follow the login events, again home first.
        assertEquals(Arrays.asList("home:login", "preview:login", "home:logout", "preview:logout"), events);

        toSmsScreen(R.id.buttonNext);
        // Switching to password login keeps the phone number already typed.
        view(R.id.tvUserPwd).performClick();
        waitUntil(() -> view(R.id.inputPhone) != null);
        assertEquals(PHONE, text(R.id.inputPhone));
        ((EditText) view(R.id.inputPwd)).setText("abcd1234");
        finishWith(R.id.buttonPwdLogin);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        register("abcd1234");
        // The forgotten-password link also leads to the code screen, and after the code the
        // password screen shows the reset hint.
        toSmsScreen(R.id.tvForgetPwd);
        typeCode(smsCode());
        waitUntil(() -> view(R.id.buttonStart) != null);
        assertEquals("重设登录密码", text(R.id.tvTextHint));
        ((EditText) view(R.id.inputPwd)).setText("efgh5678");
        finishWith(R.id.buttonStart);
        LoginManager.getInstance().logout();

        // A fresh activity logging in with the new password shows the reset took effect.
        open();
        ((EditText) view(R.id.inputPhone)).setText(PHONE);
        ((EditText) view(R.id.inputPwd)).setText("efgh5678");
        finishWith(R.id.buttonPwdLogin);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongCodeShowsErrorAndKeepsTheScreen() {
        toSmsScreen(R.id.buttonNext);
        String code = smsCode();
        // Makes a wrong 6-digit code by raising the last digit by one modulo 10. For example,
        // 123459 becomes 123450.
        typeCode(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        waitUntil(() -> view(R.id.warning).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(R.id.tvWarning));
        // Navigation stays on the code screen's destination after the error.
        assertEquals(R.id.smsFragment, NavHostFragment.findNavController(activity.getSupportFragmentManager()
                .findFragmentById(R.id.loginNavHost)).getCurrentDestination().getId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheLoginScreenIsAbandoned() {
        open();
        // Backing out of the first screen finishes without a login. After destroy, both listeners
        // record a cancel event.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(Arrays.asList("home:cancel", "preview:cancel"), events);
    }

    /**
     * setup() creates, starts and resumes the activity, and each call replaces the previous
     * controller and activity.
     */
    private void open() {
        controller = Robolectric.buildActivity(ELoginActivity.class).setup();
        activity = controller.get();
    }

    /** Opens the code screen from the phone screen's button. */
    private void toSmsScreen(int button) {
        open();
        ((EditText) view(R.id.inputPhone)).setText(PHONE);
        view(button).performClick();
        // Returns once the code input view is in the layout.
        waitUntil(() -> view(R.id.vciv_code) != null);
    }

    /** A new account with the password, logged out again. */
    private void register(String password) {
        toSmsScreen(R.id.buttonNext);
        typeCode(smsCode());
        waitUntil(() -> view(R.id.buttonStart) != null);
        ((EditText) view(R.id.inputPwd)).setText(password);
        finishWith(R.id.buttonStart);
        LoginManager.getInstance().logout();
        // Clears the registration's events so the test checks only its own.
        events.clear();
    }

    private String smsCode() {
        // The code is recorded only once the send request has reached the server, which happens
        // asynchronously.
        waitUntil(() -> AccountRoutes.codeOf(server, PHONE) != null);
        return AccountRoutes.codeOf(server, PHONE);
    }

    /** Types as the soft keyboard does. */
    private void typeCode(String code) {
        VerificationCodeInputView input = view(R.id.vciv_code);
        // The code view takes text through its input connection, so committing the whole code
        // there works like one keyboard commit.
        input.onCreateInputConnection(new EditorInfo()).commitText(code, 1);
    }

    private void finishWith(int button) {
        view(button).performClick();
        waitUntil(activity::isFinishing);
        // Takes the finished activity through the rest of its lifecycle before the test checks the
        // session and events.
        controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type fails at the caller. A null result means the id
        // is not in the current layout, which the waits rely on.
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper and sleeps briefly for up to 10 seconds. The final assertion turns
        // a timeout into a test failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of continuing.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
