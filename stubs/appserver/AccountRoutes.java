package appserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account service (not the real sign-in service): the /user/* endpoints of
 * euercenter's AccountApi. It sends no SMS: it makes a six-digit code per phone number, keeps it,
 * prints it to the log and checks it once; users (phone, password) and their tokens live in
 * memory. Tests read a phone's code with {@link #codeOf(AppServer, String)}.
 */
public class AccountRoutes {

    private static final Map<AppServer, AccountRoutes> BY_SERVER = new ConcurrentHashMap<>();

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** phone -> user */
    private final Map<String, User> users = new ConcurrentHashMap<>();

    private static class User {
        final String id;
        final String phone;
        String password;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private AccountRoutes(AppServer server) {
        this.server = server;
    }

    public static void register(AppServer server) {
        AccountRoutes a = new AccountRoutes(server);
        BY_SERVER.put(server, a);
        server.route("/user/sendSms", a::sendSms);
        server.route("/user/checkAccount", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_exist", a.users.containsKey(phone(r)) ? "1" : "0");
            return data;
        });
        server.route("/user/login", a::login);
        server.route("/user/verificationCode", r -> a.session(a.existing(a.checkCode(r))));
        server.route("/user/register", a::register);
        server.route("/user/resetPassword", a::resetPassword);
        server.route("/user/fillPassword", r -> {
            a.userById(r.requireUser()).password = password(r);
            return null;
        });
        server.route("/user/checkToken", a::checkToken);
    }

    /** The last code made for the phone and not yet used, or null. */
    public static String codeOf(AppServer server, String phone) {
        return BY_SERVER.get(server).codes.get(phone);
    }

    private Object sendSms(AppServer.Request r) throws AppServer.ApiError {
        String phone = phone(r);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        AppServer.log("sms code for " + phone + ": " + code);
        return null;
    }

    private Object login(AppServer.Request r) throws AppServer.ApiError {
        if ("1".equals(r.text("type"))) {
            User user = users.get(phone(r));
            if (user == null || user.password == null || !user.password.equals(r.text("password"))) {
                throw new AppServer.ApiError(400, "手机号或密码错误");
            }
            return session(user);
        }
        return session(existing(checkCode(r)));
    }

    private Object register(AppServer.Request r) throws AppServer.ApiError {
        String phone = checkCode(r);
        if (users.containsKey(phone)) {
            throw new AppServer.ApiError(400, "该手机号已注册");
        }
        User user = new User(String.valueOf(10001 + users.size()), phone);
        users.put(phone, user);
        return session(user);
    }

    /** The caller must hold the token of the phone's own user (from /user/verificationCode). */
    private Object resetPassword(AppServer.Request r) throws AppServer.ApiError {
        User user = userById(r.requireUser());
        if (!user.phone.equals(phone(r))) {
            throw new AppServer.ApiError(403, "请先登录");
        }
        user.password = password(r);
        server.revokeToken(r.token);
        return session(user);
    }

    private Object checkToken(AppServer.Request r) throws AppServer.ApiError {
        String userId = r.requireUser();
        server.revokeToken(r.token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", server.issueToken(userId));
        data.put("is_expired", "0");
        return data;
    }

    /** Checks the request's code against the phone's and uses it up; returns the phone. */
    private String checkCode(AppServer.Request r) throws AppServer.ApiError {
        String phone = phone(r);
        String code = r.text("code");
        if (code == null || !code.equals(codes.get(phone))) {
            throw new AppServer.ApiError(400, "验证码错误");
        }
        codes.remove(phone);
        return phone;
    }

    private User existing(String phone) throws AppServer.ApiError {
        User user = users.get(phone);
        if (user == null) {
            throw new AppServer.ApiError(400, "该手机号未注册");
        }
        return user;
    }

    private User userById(String id) throws AppServer.ApiError {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        throw new AppServer.ApiError(403, "请先登录");
    }

    private Map<String, Object> session(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", user.id);
        data.put("token", server.issueToken(user.id));
        return data;
    }

    private static String phone(AppServer.Request r) throws AppServer.ApiError {
        String phone = r.text("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new AppServer.ApiError(400, "请输入正确的手机号");
        }
        return phone;
    }

    private static String password(AppServer.Request r) throws AppServer.ApiError {
        String password = r.text("password");
        if (password == null || password.isEmpty()) {
            throw new AppServer.ApiError(400, "请输入密码");
        }
        return password;
    }
}
