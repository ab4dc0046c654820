/*
 * Stand-in for the app's servers: the account routes of the backend stand-in (SMS codes,
 * register, log in, log out, user info, password reset).
 */
package backend;

import com.google.gson.JsonObject;

/**
 * Accounts live in {@link Store}. Registering takes an SMS code the stand-in issued
 * ({@link Store#smsCode} shows it to tests); logging in hands out a token that the routes needing
 * an account require.
 */
public class UserRoutes {
    private final Store store;

    UserRoutes(Backend backend) {
        this.store = backend.store();

        // TypeIDRequest: idText = phone, type = what the code is for
        backend.json(Backend.FRONTEND + "verification/send", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                store.issueSmsCode(phone);
                return null;
            }
        });

        // IDRequest: idText = phone; 11 when an account has it
        backend.json(Backend.FRONTEND + "register/check/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                if (store.accountOfPhone(phone(call)) != null) {
                    throw new Refusal(Refusal.TAKEN, "该手机号已注册");
                }
                return null;
            }
        });

        // VCodeCheckRequest: idText = phone, vCode
        backend.json(Backend.FRONTEND + "register/check/vcode", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                checkCode(call, phone(call));
                return null;
            }
        });

        // IDRequest: idText = the wanted name
        backend.json(Backend.FRONTEND + "account/check/username", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String name = call.required("idText", "昵称不能为空");
                if (store.accountOfName(name) != null) {
                    throw new Refusal(Refusal.TAKEN, "该昵称已被使用");
                }
                return null;
            }
        });

        // RegisterRequest: idText = phone, vCode, password, userName, sex, avatarUrl,
        // exchangesSeq = the market ids chosen, "1,2"
        backend.json(Backend.FRONTEND + "register/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                checkCode(call, phone);
                String password = call.required("password", "密码不能为空");
                String userName = call.required("userName", "昵称不能为空");
                if (store.accountOfPhone(phone) != null) {
                    throw new Refusal(Refusal.TAKEN, "该手机号已注册");
                }
                if (store.accountOfName(userName) != null) {
                    throw new Refusal(Refusal.TAKEN, "该昵称已被使用");
                }
                Store.Account account = store.createAccount(phone, password, userName);
                account.sex = call.text("sex");
                account.avatar = call.text("avatarUrl");
                if (call.text("exchangesSeq") != null) {
                    account.marketFollows = call.text("exchangesSeq");
                }
                store.useSmsCode(phone);
                return loginResult(account);
            }
        });

        // PhoneLoginRequest: phone, pwd
        backend.json(Backend.FRONTEND + "login/phone", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.accountOfPhone(call.required("phone", "手机号不能为空"));
                return logIn(account, call.text("pwd"));
            }
        });

        // PhoneLoginRequest: phone = the user number (the account's id), pwd
        backend.json(Backend.FRONTEND + "login/user_bh", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.account(call.number("phone", -1));
                return logIn(account, call.text("pwd"));
            }
        });

        // no body: ends the session of the token sent
        backend.json(Backend.FRONTEND + "account/logout", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                call.login();
                store.dropToken(call.text("token"));
                return null;
            }
        });

        // IDRequest: idText = userId; answers a BizUser as seen by the caller
        backend.json(Backend.FRONTEND + "account/user_info", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                Store.Account account = store.account(call.number("idText", -1));
                if (account == null) {
                    throw new Refusal(Refusal.GONE, "用户不存在");
                }
                return store.bizUser(account);
            }
        });

        // ResetPasswordRequest: idText = phone, vCode, password
        backend.json(Backend.FRONTEND + "account/reset/password", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                String phone = phone(call);
                checkCode(call, phone);
                Store.Account account = store.accountOfPhone(phone);
                if (account == null) {
                    throw new Refusal(Refusal.FAILED, "该手机号未注册");
                }
                account.password = call.required("password", "密码不能为空");
                store.useSmsCode(phone);
                return loginResult(account);
            }
        });
    }

    private static String phone(Call call) throws Refusal {
        String phone = call.required("idText", "手机号不能为空");
        if (!phone.matches("\\d{11}")) {
            throw new Refusal(Refusal.FAILED, "手机号格式不正确");
        }
        return phone;
    }

    private void checkCode(Call call, String phone) throws Refusal {
        if (!store.checkSmsCode(phone, call.text("vCode"))) {
            throw new Refusal(Refusal.FAILED, "验证码错误");
        }
    }

    private JsonObject logIn(Store.Account account, String password) throws Refusal {
        if (account == null || password == null || !password.equals(account.password)) {
            throw new Refusal(Refusal.FAILED, "账号或密码错误");
        }
        return loginResult(account);
    }

    /** LoginResult: the BizUser and a new token. */
    private JsonObject loginResult(Store.Account account) {
        JsonObject result = new JsonObject();
        result.add("bizUser", store.bizUser(account));
        result.addProperty("token", store.issueToken(account));
        return result;
    }
}
