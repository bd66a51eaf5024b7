// Stand-in for the mall backend: the account routes (login with captcha, SMS codes, registration, password reset).
package mallbackend;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SMS codes are general: sendPhoneMSG takes any messCodeType (201 register, 203 reset, 204.. the personal centre's),
 * and a later route checks the typed code with {@code call.state.checkSmsCode(mobile, messCodeType, messToken, messCode)}.
 */
class AccountRoutes {

    static void register(MallBackend backend) {

        // LoginActivity (postHttpFinal): {loginName, password[, imageCode, imageToken]} → the account and a new usertoken.
        backend.route("/login.json", call -> {
            if (call.param("imageToken") != null
                    && !call.state.checkImageCode(call.param("imageToken"), call.param("imageCode"))) {
                call.statusError("验证码错误");
                return;
            }
            String token = call.state.login(call.param("loginName"), call.param("password"));
            if (token == null) {
                call.statusError("用户名或密码错误");
                return;
            }
            MallState.Account a = call.state.userByToken(token);
            JSONObject user = new JSONObject(true);
            user.put("id", a.userId);
            user.put("usertoken", token);
            user.put("createTime", a.createTime);
            user.put("customerImg", a.customerImg);
            user.put("customerMobile", a.mobile);
            user.put("customerEmail", a.email);
            user.put("registerType", a.registerType);
            user.put("customerNickname", a.nickname);
            call.status(user);
        });

        // LoginActivity (postHttpFinal): {codeType} → a new captcha's text (the app draws it) and its token.
        backend.route("/imageCode.json", call -> {
            String imageToken = call.state.newImageCode();
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("imageCode", call.state.imageCodes.get(imageToken));
            data.put("imageToken", imageToken);
            call.status(data);
        });

        // Register, forget password, bind phone (postHttpFinal): {mobile} → exist 1 when an account has it, else 0.
        backend.route("/register/validPhoneExist.json", call -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("exist", call.state.accountByMobile(call.param("mobile")) != null ? 1 : 0);
            call.status(data);
        });

        // Every SMS code (postHttpFinal): {mobile, messCodeType} → the code is logged, not sent; {messToken, messCodeType, sysType}.
        backend.route("/msg/sendPhoneMSG.json", call -> {
            String mobile = call.param("mobile");
            String type = call.param("messCodeType");
            if (mobile == null || mobile.isEmpty() || type == null) {
                call.statusError("手机号或短信类型为空");
                return;
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("messToken", call.state.sendSmsCode(mobile, type));
            data.put("messCodeType", type);
            data.put("sysType", "1");
            call.status(data);
        });

        // Register, forget password (post2HttpFinal): {mobile, messCode, messCodeType, sysType, messToken}
        // → valideCode "1" and a valideToken for the next step; a wrong code is an error.
        backend.route("/register/vaildMessageCode.json", call -> {
            String mobile = call.param("mobile");
            String type = call.param("messCodeType");
            if (!call.state.checkSmsCode(mobile, type, call.param("messToken"), call.param("messCode"))) {
                call.codeError("验证码错误");
                return;
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("valideCode", "1");
            data.put("valideToken", call.state.issueValideToken(mobile, type));
            call.code(data);
        });

        // PwdConfirmActivity (postHttpFinal): {mobile, valideToken (of a 201 code), password, confirmPass} → a new account.
        backend.route("/register/savePassword.json", call -> {
            String mobile = call.param("mobile");
            String password = call.param("password");
            if (password == null || password.isEmpty() || !password.equals(call.param("confirmPass"))) {
                call.statusError("两次密码输入的不一致");
            } else if (call.state.accountByMobile(mobile) != null) {
                call.statusError("此账号已注册");
            } else if (!call.state.useValideToken(call.param("valideToken"), mobile, "201")) {
                call.statusError("验证码校验失败");
            } else {
                call.state.register(mobile, password);
                call.status(null);
            }
        });

        // ResetPwdActivity (postHttpFinal): {mobile, valideToken (of a 203 code), password, confirmPass} → the new password.
        backend.route("/register/updatePassword.json", call -> {
            String mobile = call.param("mobile");
            String password = call.param("password");
            MallState.Account account = call.state.accountByMobile(mobile);
            if (password == null || password.isEmpty() || !password.equals(call.param("confirmPass"))) {
                call.statusError("两次密码输入的不一致");
            } else if (account == null) {
                call.statusError("此账号未注册");
            } else if (!call.state.useValideToken(call.param("valideToken"), mobile, "203")) {
                call.statusError("验证码校验失败");
            } else {
                account.password = password;
                call.status(null);
            }
        });
    }
}
