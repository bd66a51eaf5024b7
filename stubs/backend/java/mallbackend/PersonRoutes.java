// Stand-in for the mall backend: the personal centre's routes (logout, feedback, avatar upload and its image, nickname,
// phone change and binding, Yapay binding, the bind states, saving and deleting addresses).
package mallbackend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The SMS codes these routes check are those of msg/sendPhoneMSG (AccountRoutes): 204 the current phone, 205 the new phone
 * of a change, 206 a phone to bind, 208 a Yapay account's phone for binding, 209 the phone for unbinding Yapay.
 */
class PersonRoutes {

    static void register(MallBackend backend) {

        // SettingActivity, BindSuccessActivity (postHttpFinal): {userToken} → the token is no longer valid.
        backend.route("/cancelLogin.json", call -> {
            String token = call.param("userToken");
            if (token != null) {
                call.state.tokens.remove(token);
            }
            call.status(null);
        });

        // FeedbackActivity (postHttpFinal): {usertoken (sic), feedType, feedContent, contact} → kept.
        backend.route("/phoneFeedback/saveFeedback.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("usertoken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            if (empty(call.param("feedContent"))) {
                call.statusError("反馈内容不能为空");
                return;
            }
            MallState.Feedback f = new MallState.Feedback();
            f.userId = user.userId;
            f.feedType = call.param("feedType");
            f.feedContent = call.param("feedContent");
            f.contact = call.param("contact");
            call.state.feedbacks.add(f);
            call.status(null);
        });

        // PersionalInfoActivity (postHttpFinal): {userToken, imgStr (Base64 JPEG), fileName} → {customerImg: the path the
        // image is served under, with "article" in it}; it becomes the account's avatar.
        backend.route("/fileUpload/upload.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            if (empty(call.param("imgStr")) || empty(call.param("fileName"))) {
                call.statusError("图片为空");
                return;
            }
            String path = "/article/avatar/" + user.userId + "/" + call.param("fileName");
            call.state.uploads.put(path, Base64.getMimeDecoder().decode(call.param("imgStr")));
            user.customerImg = path;
            backend.route(path, image -> {
                byte[] bytes = image.state.uploads.get(image.path);
                if (bytes == null) {
                    image.send(404, "text/plain;charset=UTF-8", ("mall backend: no image " + image.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    image.send(200, "image/jpeg", bytes);
                }
            });
            JSONObject data = new JSONObject();
            data.put("customerImg", path);
            call.status(data);
        });

        // EditNickActivity (post2HttpFinal): {userToken, customerNickname}.
        backend.route("/customer/savePerson.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null || empty(call.param("customerNickname"))) {
                call.codeError("登录已失效或昵称为空");
                return;
            }
            user.nickname = call.param("customerNickname");
            call.code(null);
        });

        // ChangeBindPhone (postHttpFinal): {userToken, mobile (the account's), messCode, messCodeType, sysType, messToken}
        // → the current phone is verified (a 204 code) for changAccount.
        backend.route("/customer/isExistAccount.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            String mobile = call.param("mobile");
            if (user == null || user.mobile == null || !user.mobile.equals(mobile)) {
                call.statusError("手机号与账号不符");
            } else if (!call.state.checkSmsCode(mobile, "204", call.param("messToken"), call.param("messCode"))) {
                call.statusError("验证码错误");
            } else {
                call.state.issueValideToken(mobile, "204");
                call.status(null);
            }
        });

        // BindPhoneActivity, change mode (post2HttpFinal): {userToken, phone (new), messCode, messCodeType, sysType,
        // messToken, password, rePassword} → after isExistAccount, the account's phone and password are the new ones.
        backend.route("/customer/changAccount.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            String phone = call.param("phone");
            String password = call.param("password");
            if (user == null) {
                call.codeError("登录已失效");
            } else if (empty(password) || !password.equals(call.param("rePassword"))) {
                call.codeError("两次密码输入的不一致");
            } else if (call.state.accountByMobile(phone) != null) {
                call.codeError("此手机号已注册");
            } else if (!call.state.checkSmsCode(phone, "205", call.param("messToken"), call.param("messCode"))) {
                call.codeError("验证码错误");
            } else if (!call.state.valideTokens.values().remove(user.mobile + "|204")) {
                call.codeError("请先验证原手机号");
            } else {
                user.mobile = phone;
                user.password = password;
                call.code(null);
            }
        });

        // BindPhoneActivity, bind mode (post2HttpFinal): {userToken, phone, messCode, messCodeType, sysType, messToken}
        // → an account without a phone gets this one.
        backend.route("/customer/bindingPhone.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            String phone = call.param("phone");
            if (user == null) {
                call.codeError("登录已失效");
            } else if (!empty(user.mobile)) {
                call.codeError("账号已绑定手机号");
            } else if (call.state.accountByMobile(phone) != null) {
                call.codeError("此手机号已注册");
            } else if (!call.state.checkSmsCode(phone, "206", call.param("messToken"), call.param("messCode"))) {
                call.codeError("验证码错误");
            } else {
                user.mobile = phone;
                call.code(null);
            }
        });

        // BindPayActivity (post2HttpFinal): {userToken, payLoginName} → {isExist: 0 none, 2 bound already, 1 free with
        // idenStauts; a verified one (3) also idenType, payUserId, payLoginName, phoneNum}.
        backend.route("/customer/isExistYapayByPay.json", call -> {
            if (call.state.userByToken(call.param("userToken")) == null) {
                call.codeError("登录已失效");
                return;
            }
            MallState.YapayAccount y = null;
            for (MallState.YapayAccount a : call.state.yapayAccounts) {
                if (a.payLoginName.equals(call.param("payLoginName"))) {
                    y = a;
                }
            }
            JSONObject data = new JSONObject(true);
            if (y == null) {
                data.put("isExist", 0);
            } else if (owner(call.state, y.payUserId) != null) {
                data.put("isExist", 2);
            } else {
                data.put("isExist", 1);
                data.put("idenStauts", y.idenStauts);
                if (y.idenStauts == 3) {
                    data.put("idenType", y.idenType);
                    data.put("payUserId", y.payUserId);
                    data.put("payLoginName", y.payLoginName);
                    data.put("phoneNum", y.phoneNum);
                }
            }
            call.code(data);
        });

        // BindPayPersionActivity, BindPayCompanyActivity (postHttpFinal): {userToken, name, idnum, idenType, phone,
        // yapayUserId, loginName, messCode, messCodeType, sysType, valideToken (the messToken of a 208 code)[, companyName,
        // companyLicenseNo]} → the identity matches the Yapay account, which is bound to the user.
        backend.route("/customer/getIndentityInfo.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.YapayAccount y = null;
            for (MallState.YapayAccount a : call.state.yapayAccounts) {
                if (a.payUserId.equals(call.param("yapayUserId")) && a.payLoginName.equals(call.param("loginName"))) {
                    y = a;
                }
            }
            if (user == null) {
                call.statusError("登录已失效");
            } else if (y == null || y.idenStauts != 3) {
                call.statusError("押付宝账号不存在或未认证");
            } else if (user.yapayUserId != null || owner(call.state, y.payUserId) != null) {
                call.statusError("押付宝账户已经被绑定");
            } else if (!call.state.checkSmsCode(y.phoneNum, "208", call.param("valideToken"), call.param("messCode"))) {
                call.statusError("验证码错误");
            } else if (!y.name.equals(call.param("name")) || !y.idnum.equals(call.param("idnum")) || (y.idenType != 0
                    && (!y.companyName.equals(call.param("companyName"))
                    || !y.companyLicenseNo.equals(call.param("companyLicenseNo"))))) {
                call.statusError("身份信息不符");
            } else {
                user.yapayUserId = y.payUserId;
                call.status(null);
            }
        });

        // UnBindPayActivity (post2HttpFinal): {userToken, phone (the account's), messCode, messCodeType, sysType, messToken,
        // yapayUserId} → the Yapay account is no longer bound.
        backend.route("/customer/editUnBindingYapay.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            String phone = call.param("phone");
            if (user == null || user.yapayUserId == null || !user.yapayUserId.equals(call.param("yapayUserId"))) {
                call.codeError("未绑定此押付宝账户");
            } else if (user.mobile == null || !user.mobile.equals(phone)) {
                call.codeError("手机号与账号不符");
            } else if (!call.state.checkSmsCode(phone, "209", call.param("messToken"), call.param("messCode"))) {
                call.codeError("验证码错误");
            } else {
                user.yapayUserId = null;
                call.code(null);
            }
        });

        // PerCenterFragment (postHttpFinal): {userToken} → {yapay: {userSetPhone, userSetYapay}}, "1" bound, "0" not.
        backend.route("/customer/findSecurityLevelByUserId.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            JSONObject yapay = new JSONObject(true);
            yapay.put("userSetPhone", empty(user.mobile) ? "0" : "1");
            yapay.put("userSetYapay", user.yapayUserId == null ? "0" : "1");
            JSONObject data = new JSONObject();
            data.put("yapay", yapay);
            call.status(data);
        });

        // PerCenterFragment (postHttpFinal): {userToken} → {yapay: {yapayUserId}} (no yapayUserId when none is bound).
        backend.route("/customer/findYapayByUserId.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            JSONObject yapay = new JSONObject();
            yapay.put("yapayUserId", user.yapayUserId);
            JSONObject data = new JSONObject();
            data.put("yapay", yapay);
            call.status(data);
        });

        // AddOrEditAddressActivity (postHttpFinal): {[id], userToken, consignee, addressProvince, addressCity, addressCounty,
        // addressDetail, addressMoblie, provinceCode, cityCode, countyCode, isDefault, [delFlag "1"]} → a new address
        // (no id), the address changed, or deleted (delFlag). A default one makes the user's others not default.
        backend.route("/address/saveormodify.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            MallState.Address address = null;
            if (call.param("id") != null) {
                for (MallState.Address a : call.state.addresses(user.userId)) {
                    if (a.id.equals(call.param("id"))) {
                        address = a;
                    }
                }
                if (address == null) {
                    call.statusError("收货地址不存在");
                    return;
                }
                if ("1".equals(call.param("delFlag"))) {
                    call.state.addresses.remove(address);
                    call.status(null);
                    return;
                }
            }
            for (String key : new String[] {"consignee", "addressMoblie", "addressProvince", "addressCity", "addressDetail"}) {
                if (empty(call.param(key))) {
                    call.statusError("收货地址信息不完整");
                    return;
                }
            }
            if (address == null) {
                int max = 0;
                for (MallState.Address a : call.state.addresses) {
                    max = Math.max(max, Integer.parseInt(a.id));
                }
                address = new MallState.Address();
                address.id = String.valueOf(max + 1);
                address.userId = user.userId;
                call.state.addresses.add(address);
            }
            address.consignee = call.param("consignee");
            address.addressMoblie = call.param("addressMoblie");
            address.addressProvince = call.param("addressProvince");
            address.addressCity = call.param("addressCity");
            address.addressCounty = call.param("addressCounty");
            address.addressDetail = call.param("addressDetail");
            address.provinceCode = call.param("provinceCode");
            address.cityCode = call.param("cityCode");
            address.countyCode = call.param("countyCode");
            address.isDefault = "1".equals(call.param("isDefault")) ? "1" : "0";
            if (address.isDefault.equals("1")) {
                for (MallState.Address a : call.state.addresses(user.userId)) {
                    if (a != address) {
                        a.isDefault = "0";
                    }
                }
            }
            call.status(null);
        });
    }

    /** The account a Yapay account is bound to, or null. */
    private static MallState.Account owner(MallState state, String payUserId) {
        for (MallState.Account a : state.accounts) {
            if (payUserId.equals(a.yapayUserId)) {
                return a;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
