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
        AccountRoutes routes = new AccountRoutes(server);
        BY_SERVER.put(server, routes);
        server.route("/user/sendSms", routes::sendSms);
        server.route("/user/checkAccount", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_exist", routes.users.containsKey(phone(request)) ? "1" : "0");
            return data;
        });
        server.route("/user/login", routes::login);
        server.route("/user/verificationCode", request -> routes.session(routes.existing(routes.checkCode(request))));
        server.route("/user/register", routes::register);
        server.route("/user/resetPassword", routes::resetPassword);
        server.route("/user/fillPassword", request -> {
            routes.userById(request.requireUser()).password = password(request);
            return null;
        });
        server.route("/user/checkToken", routes::checkToken);
    }

    /** The last code made for the phone and not yet used, or null. */
    public static String codeOf(AppServer server, String phone) {
        return BY_SERVER.get(server).codes.get(phone);
    }

    private Object sendSms(AppServer.Request request) throws AppServer.ApiError {
        String phone = phone(request);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        AppServer.log("sms code for " + phone + ": " + code);
        return null;
    }

    private Object login(AppServer.Request request) throws AppServer.ApiError {
        if ("1".equals(request.text("type"))) {
            User user = users.get(phone(request));
            if (user == null || user.password == null || !user.password.equals(request.text("password"))) {
                throw new AppServer.ApiError(400, "手机号或密码错误");
            }
            return session(user);
        }
        return session(existing(checkCode(request)));
    }

    private Object register(AppServer.Request request) throws AppServer.ApiError {
        String phone = checkCode(request);
        if (users.containsKey(phone)) {
            throw new AppServer.ApiError(400, "该手机号已注册");
        }
        User user = new User(String.valueOf(10001 + users.size()), phone);
        users.put(phone, user);
        return session(user);
    }

    /** The caller must hold the token of the phone's own user (from /user/verificationCode). */
    private Object resetPassword(AppServer.Request request) throws AppServer.ApiError {
        User user = userById(request.requireUser());
        if (!user.phone.equals(phone(request))) {
            throw new AppServer.ApiError(403, "请先登录");
        }
        user.password = password(request);
        server.revokeToken(request.token);
        return session(user);
    }

    private Object checkToken(AppServer.Request request) throws AppServer.ApiError {
        String userId = request.requireUser();
        server.revokeToken(request.token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", server.issueToken(userId));
        data.put("is_expired", "0");
        return data;
    }

    /** Checks the request's code against the phone's and uses it up; returns the phone. */
    private String checkCode(AppServer.Request request) throws AppServer.ApiError {
        String phone = phone(request);
        String code = request.text("code");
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

    private static String phone(AppServer.Request request) throws AppServer.ApiError {
        String phone = request.text("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new AppServer.ApiError(400, "请输入正确的手机号");
        }
        return phone;
    }

    private static String password(AppServer.Request request) throws AppServer.ApiError {
        String password = request.text("password");
        if (password == null || password.isEmpty()) {
            throw new AppServer.ApiError(400, "请输入密码");
        }
        return password;
    }
}
