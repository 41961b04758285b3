/*
 * Part of the backend stand-in (backend.ShopServer): /StoreServer/… — login, register, password, profile,
 * customers, news, feedback, store info and editing, addresses, the wishing wall.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;
import static backend.ShopServer.page;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static void register(ShopServer s) {
        s.open("/StoreServer/Store/VerifyAccount", r -> {
            JSONObject a = r.db.account(r.str("username"));
            if (a == null) return fail(1001, "账号不存在");
            if (!a.getString("password").equals(r.str("password"))) return fail(1002, "密码错误");
            return ok("登录成功", Views.login(r.db, a, r.db.newToken(a)));
        });
        s.open("/StoreServer/Store/GraphicVerificationCode", r -> {
            String guid = r.server.guid(), code = r.server.code(4);
            r.db.pictureCodes.put(guid, code);
            r.db.lastPictureCode = code;
            System.out.println("[server] picture code " + guid + ": " + code);
            return ok(guid + "|" + Base64.getEncoder().encodeToString(Png.code(code)));
        });
        s.open("/StoreServer/Store/RegisterAccount", r -> {
            String phone = r.str("phonenumber"), pwd = r.str("password");
            if (!isPhone(phone)) return fail(1006, "手机号码格式不正确");
            if (r.db.account(phone) != null) return fail(1003, "该手机号已注册");
            if (!r.server.smsOk(phone, r.str("smscode"))) return fail(1004, "短信验证码错误");
            if (pwd.length() < 6 || pwd.length() > 16) return fail(1008, "密码长度应为6到16位");
            r.db.smsCodes.remove(phone);
            newAccount(r.db, phone, pwd);
            return ok("注册成功", null);
        });
        // Open a shop (and set the password) after an SMS check; a new phone is registered with it.
        s.open("/StoreServer/Store/RegisterStore", r -> {
            String phone = r.str("phonenumber");
            if (!isPhone(phone)) return fail(1006, "手机号码格式不正确");
            if (!r.server.smsOk(phone, r.str("smscode"))) return fail(1004, "短信验证码错误");
            JSONObject a = r.db.account(phone);
            String pwd = r.str("newPassword");
            if (!pwd.equals(r.str("repeatNewPassword"))) return fail(1008, "两次输入的密码不一致");
            if (pwd.length() < 6 || pwd.length() > 16) return fail(1008, "密码长度应为6到16位");
            r.db.smsCodes.remove(phone);
            if (a == null) a = newAccount(r.db, phone, pwd);
            a.put("password", pwd);
            if (r.db.store(a.getIntValue("storeId")) == null) {
                JSONObject st = new JSONObject(true);
                st.put("id", Db.nextId(r.db.stores, "id"));
                st.put("masterId", a.getIntValue("masterId"));
                st.put("name", r.has("storeName") ? r.str("storeName")
                        : (a.getString("masterName").isEmpty() ? a.getString("phone").substring(7) : a.getString("masterName")) + "的小店");
                st.put("phone", a.getString("phone"));
                st.put("address", "");
                st.put("weixinNum", "");
                st.put("otherContacts", "");
                st.put("operatingTime", 0);
                st.put("isShowPhoneNo", 1);
                st.put("themeId", 1);
                st.put("target", 10000);
                r.db.stores.add(st);
                a.put("storeId", st.getIntValue("id"));
            }
            return ok("开店成功", Views.login(r.db, a, r.db.newToken(a)));
        });
        s.open("/StoreServer/StoreSet/ResetPassword", r -> {
            JSONObject a = r.db.account(r.str("phoneNumber"));
            if (a == null) return fail(1005, "该手机号未注册");
            if (!r.server.smsOk(a.getString("phone"), r.str("RndCode"))) return fail(1004, "短信验证码错误");
            String pwd = r.str("newPassword");
            if (pwd.length() < 6 || pwd.length() > 16) return fail(1008, "密码长度应为6到16位");
            r.db.smsCodes.remove(a.getString("phone"));
            a.put("password", pwd);
            return ok("密码重置成功，请重新登录", null);
        });
        profile(s);
        customers(s);
        store(s);
        addresses(s);
        wishes(s);
    }

    static JSONObject newAccount(Db db, String phone, String pwd) {
        JSONObject a = new JSONObject(true);
        a.put("phone", phone);
        a.put("password", pwd);
        a.put("masterId", Db.nextId(db.accounts, "masterId"));
        a.put("storeId", 0);
        a.put("IdentityId", 1);
        a.put("IsDirectSaler", "0");
        a.put("ShareRebate", "0");
        a.put("masterName", "");
        a.put("nickname", "");
        a.put("gender", 1);
        a.put("email", "");
        a.put("passPort", "");
        a.put("role", "新注册，还没有店铺");
        db.accounts.add(a);
        return a;
    }

    static JSONObject firstCard(Db db, String phone) {
        return Db.first(db.bankCards, b -> phone.equals(b.getString("phone")));
    }

    static void profile(ShopServer s) {
        s.auth("/StoreServer/StoreMasterInfo/GainMyProfile", r -> {
            JSONObject a = r.account, card = firstCard(r.db, r.phone());
            JSONObject d = new JSONObject(true);
            d.put("phoneNumber", a.getString("phone"));
            d.put("masterName", a.getString("masterName"));
            d.put("nickname", a.getString("nickname"));
            d.put("gender", a.getIntValue("gender"));
            d.put("email", a.getString("email"));
            d.put("passPort", a.getString("passPort"));
            d.put("birthday", a.getString("birthday") == null ? "" : a.getString("birthday"));
            d.put("bankaccount", card == null ? "" : card.getString("bankCardcode"));
            d.put("bankname", card == null ? "" : card.getString("bankName") + " " + card.getString("bankSubbranch"));
            d.put("bank_province", card == null ? "" : card.getString("province"));
            d.put("bank_city", card == null ? "" : card.getString("city"));
            d.put("bank_area", card == null ? "" : card.getString("area"));
            return ok(d);
        });
        // The caller sends "" for the fields it does not edit; those stay as they are.
        s.auth("/StoreServer/StoreMasterInfo/ModifyMyProfile", r -> {
            if (r.has("passPort") && !r.str("passPort").matches("\\d{17}[\\dXx]")) return fail(1010, "身份证号码格式不正确");
            if (r.has("gender") && !r.str("gender").matches("[12]")) return fail(1010, "性别不正确");
            for (String k : new String[]{"passPort", "nickname", "email", "birthday"})
                if (r.has(k)) r.account.put(k, r.str(k));
            if (r.has("gender")) r.account.put("gender", r.integer("gender", 1));
            return ok("修改成功", null);
        });
        // Binds (or re-binds) the account's card; this flow has no amount check, so the card counts as verified.
        s.auth("/StoreServer/Store/Bandbankaccount", r -> {
            String no = r.str("bankaccount").replace(" ", "");
            if (r.str("realname").isEmpty()) return fail(1010, "请填写开户人姓名");
            if (!no.matches("\\d{12,19}")) return fail(1010, "银行卡号格式不正确");
            String[] bank = r.str("bankname").split(" ", 2);
            if (bank[0].isEmpty()) return fail(1010, "请填写开户银行");
            JSONObject card = firstCard(r.db, r.phone());
            if (card == null) {
                card = new JSONObject(true);
                card.put("id", Db.nextId(r.db.bankCards, "id"));
                card.put("phone", r.phone());
                card.put("bankType", "储蓄卡");
                r.db.bankCards.add(card);
            }
            card.put("accountholder", r.str("realname"));
            card.put("bankCardcode", no);
            card.put("bankName", bank[0]);
            card.put("bankSubbranch", bank.length > 1 ? bank[1] : "");
            card.put("province", r.str("province"));
            card.put("city", r.str("city"));
            card.put("area", r.str("area"));
            card.put("auditStatus", 2);
            card.put("auditOpinion", "");
            card.put("isIdentity", true);
            card.put("validMoney", "0.01");
            if (r.account.getString("masterName").isEmpty()) r.account.put("masterName", r.str("realname"));
            return ok("银行卡绑定成功", null);
        });
    }

    static JSONObject customerView(Db db, JSONObject c) {
        JSONObject v = new JSONObject(true);
        v.put("id", c.getIntValue("id"));
        v.put("consignee", c.getString("consignee"));
        v.put("phoneNumber", c.getString("phoneNumber"));
        v.put("deliveryAddress", c.getString("deliveryAddress"));
        v.put("buyerRemark", c.getString("buyerRemark"));
        v.put("totalBuyAmount", c.getIntValue("totalBuyAmount"));
        v.put("totalBuyMoney", c.getBigDecimal("totalBuyMoney"));
        JSONObject points = OrderRoutes.integral(db, c.getString("phoneNumber"));
        v.put("integral", points == null ? c.getString("integral") : points.getString("points"));
        return v;
    }

    static void customers(ShopServer s) {
        s.auth("/StoreServer/Store/GainCustomerList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : r.db.customers)
                if (c.getIntValue("storeId") == r.storeId()) out.add(customerView(r.db, c));
            return page(out, r.page(), r.pageSize(10));
        });
        s.auth("/StoreServer/Store/GainCustomer", r -> {
            int id = r.integer("customerid", -1);
            JSONObject c = Db.first(r.db.customers, x -> x.getIntValue("id") == id && x.getIntValue("storeId") == r.storeId());
            return c == null ? fail(1011, "客户不存在") : ok(customerView(r.db, c));
        });
    }

    /** The goods-review rate of a store: share of perfect scores among its comments (1 when it has none). */
    static double goodRate(Db db, int storeId) {
        int all = 0, good = 0;
        for (JSONObject c : db.comments) {
            JSONObject o = db.order(c.getString("SubOrderNo"));
            if (o == null || o.getIntValue("storeId") != storeId) continue;
            all++;
            if (c.getIntValue("Score") == 1) good++;
        }
        return all == 0 ? 1.0 : good / (double) all;
    }

    static void store(ShopServer s) {
        s.auth("/StoreServer/NewsInfo/GetNewsList", r -> {
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> news = new ArrayList<>(r.db.news);
            news.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("time")).reversed());
            for (JSONObject n : news) {
                JSONObject v = new JSONObject(true);
                v.put("Newsid", n.getIntValue("Newsid"));
                v.put("Title", n.getString("Title"));
                v.put("ShortDescription", n.getString("Short"));
                v.put("CreateTimeStr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new java.util.Date(n.getLongValue("time"))));
                v.put("Createtime", Db.time(n.getLongValue("time")));
                v.put("NewsUrl", r.db.base + "/h5/news/" + n.getIntValue("Newsid"));
                v.put("Image", r.db.pic("news/" + n.getIntValue("Newsid") + "_720x300"));
                v.put("Type", 1);
                v.put("Status", 1);
                out.add(v);
            }
            return page(out, r.page(), r.pageSize(10));
        });
        s.auth("/StoreServer/NewsInfo/AddFeedBack", r -> {
            if (r.str("question").isEmpty()) return fail(1013, "请填写反馈内容");
            JSONObject f = new JSONObject(true);
            f.put("id", Db.nextId(r.db.feedback, "id"));
            f.put("phone", r.phone());
            f.put("storeid", r.str("storeid"));
            f.put("user_name", r.str("user_name"));
            f.put("question", r.str("question"));
            f.put("contact_tel", r.str("contact_tel"));
            f.put("time", Db.time(System.currentTimeMillis()));
            r.db.feedback.add(f);
            return ok("反馈成功，感谢您的支持", null);
        });
        s.auth("/StoreServer/Store/GetStoreInfoByStoreId", r -> {
            JSONObject st = r.db.store(r.integer("storeid", r.storeId()));
            if (st == null) return fail(1015, "店铺不存在");
            JSONObject d = new JSONObject(true);
            d.put("SotreId", st.getIntValue("id"));
            d.put("StoreName", st.getString("name"));
            d.put("StoreUrl", r.db.base + "/h5/store/" + st.getIntValue("id"));
            d.put("StoreLogo", Views.storeLogo(r.db, st));
            d.put("StorePhone", st.getIntValue("isShowPhoneNo") == 2 ? "" : st.getString("phone"));
            d.put("StoreAddress", st.getString("address"));
            d.put("GoodReviewRate", goodRate(r.db, st.getIntValue("id")));
            return ok(d);
        });
        s.auth("/StoreServer/Store/ShareProductOrStore", r -> {
            JSONObject sh = new JSONObject(true);
            sh.put("phone", r.phone());
            sh.put("storeId", r.storeId());
            sh.put("pid", r.str("pid"));
            sh.put("time", Db.time(System.currentTimeMillis()));
            r.db.shares.add(sh);
            if (r.store != null) {
                JSONObject v = r.db.visitDay(r.storeId(), Db.day(System.currentTimeMillis()));
                v.put("shares", v.getIntValue("shares") + 1);
            }
            return ok("分享成功", null);
        });
        s.open("/StoreServer/Store/GetStoreQrCode", r -> {
            return new ShopServer.Raw(200, "image/png", Png.qr(r.db.base + "/h5/store/" + r.str("StoreId"), 240));
        });
        s.auth("/StoreServer/Store/GetStoreTheme", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : r.db.themes) {
                JSONObject v = new JSONObject(true);
                v.put("id", t.getString("id"));
                v.put("theme_name", t.getString("theme_name"));
                v.put("theme_thumbnail", r.db.pic("theme/" + t.getIntValue("id") + "_120x200"));
                out.add(v);
            }
            return ok(out);
        });
        s.auth("/StoreServer/Store/EditStore", r -> {
            JSONObject st = r.store;
            if (st == null) return fail(1015, "您还没有店铺");
            if (r.account.getIntValue("IdentityId") != 1) return fail(1014, "只有店主可以修改店铺资料");
            if (r.str("storeName").isEmpty()) return fail(1014, "店铺名称不能为空");
            int theme = r.integer("themeId", st.getIntValue("themeId"));
            if (Db.first(r.db.themes, t -> t.getIntValue("id") == theme) == null) return fail(1014, "店铺主题不存在");
            st.put("name", r.str("storeName"));
            if (r.has("storeLogo")) st.put("logo", r.str("storeLogo"));
            st.put("weixinNum", r.str("weixinNum"));
            st.put("themeId", theme);
            st.put("isShowPhoneNo", r.integer("isShowPhoneNo", 1) == 2 ? 2 : 1);
            st.put("otherContacts", r.str("otherContacts"));
            st.put("address", r.str("address"));
            JSONObject d = new JSONObject(true);
            d.put("id", st.getIntValue("id"));
            d.put("storeName", st.getString("name"));
            d.put("storeLogo", Views.storeLogo(r.db, st));
            d.put("weixinNum", st.getString("weixinNum"));
            d.put("otherContacts", st.getString("otherContacts"));
            d.put("isShowPhoneNo", st.getIntValue("isShowPhoneNo"));
            d.put("themeID", theme);
            d.put("address", st.getString("address"));
            return ok("店铺资料已保存", d);
        });
    }

    static JSONObject addressView(Req r, JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.put("consignee_id", a.getString("consignee_id"));
        v.put("receiveUserName", a.getString("receiveUserName"));
        v.put("receiveUserTel", a.getString("receiveUserTel"));
        v.put("provice", a.getString("provice"));
        v.put("provicecode", "");
        v.put("city", a.getString("city"));
        v.put("citycode", "");
        v.put("deliveryArea", a.getString("deliveryArea"));
        v.put("deliveryAreacode", "");
        v.put("deliveryAddress", a.getString("deliveryAddress"));
        v.put("deliveryZip", a.getString("deliveryZip") == null ? "" : a.getString("deliveryZip"));
        v.put("isdefult", a.getIntValue("isdefult"));
        v.put("pay_usertel", r.phone());
        v.put("pay_username", r.store == null ? r.account.getString("masterName") : r.store.getString("name"));
        return v;
    }

    static void addresses(ShopServer s) {
        s.auth("/StoreServer/Store/GainBook", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : r.db.addresses)
                if (r.phone().equals(a.getString("phone"))) out.add(addressView(r, a));
            return out.isEmpty() ? ShopServer.reply(ShopServer.OK, "暂无收货地址", out) : ok(out);
        });
        s.auth("/StoreServer/Store/EditBook", r -> {
            if (r.str("receiveUserName").isEmpty()) return fail(1010, "请填写收货人");
            if (!isPhone(r.str("receiveUserTel"))) return fail(1010, "收货人手机号码格式不正确");
            if (r.str("deliveryAddress").isEmpty()) return fail(1010, "请填写详细地址");
            List<JSONObject> mine = Db.all(r.db.addresses, a -> r.phone().equals(a.getString("phone")));
            JSONObject a;
            if (r.has("consignee_id")) {
                a = Db.first(mine, x -> x.getString("consignee_id").equals(r.str("consignee_id")));
                if (a == null) return fail(1011, "收货地址不存在");
            } else {
                a = new JSONObject(true);
                a.put("phone", r.phone());
                a.put("consignee_id", String.valueOf(Db.nextId(r.db.addresses, "consignee_id")));
                a.put("isdefult", 0);
                r.db.addresses.add(a);
            }
            for (String k : new String[]{"receiveUserName", "receiveUserTel", "provice", "city", "deliveryArea", "deliveryAddress", "deliveryZip"})
                a.put(k, r.str(k));
            if (r.integer("isdefult", 0) == 1 || mine.isEmpty()) setDefault(mine, a);
            return ok("保存成功", addressView(r, a));
        });
        s.auth("/StoreServer/Store/CancelBook", r -> {
            List<JSONObject> mine = Db.all(r.db.addresses, a -> r.phone().equals(a.getString("phone")));
            JSONObject a = Db.first(mine, x -> x.getString("consignee_id").equals(r.str("consignee_id")));
            if (a == null) return fail(1011, "收货地址不存在");
            r.db.addresses.remove(a);
            mine.remove(a);
            if (a.getIntValue("isdefult") == 1 && !mine.isEmpty()) setDefault(mine, mine.get(0));
            return ok("删除成功", null);
        });
        s.auth("/StoreServer/Store/SettingDefaultBook", r -> {
            List<JSONObject> mine = Db.all(r.db.addresses, a -> r.phone().equals(a.getString("phone")));
            JSONObject a = Db.first(mine, x -> x.getString("consignee_id").equals(r.str("consignee_id")));
            if (a == null) return fail(1011, "收货地址不存在");
            setDefault(mine, a);
            return ok("设置成功", null);
        });
    }

    static void setDefault(List<JSONObject> mine, JSONObject a) {
        for (JSONObject x : mine) x.put("isdefult", 0);
        a.put("isdefult", 1);
    }

    static String storeName(Db db, int id) {
        JSONObject st = db.store(id);
        return st == null ? "" : st.getString("name");
    }

    /** A wish as the wishing-wall screens read it; IsReply "YES" when `me` (a store id) liked it. */
    static JSONObject wishView(Db db, JSONObject w, int me) {
        int owner = w.getIntValue("storeId");
        JSONObject v = new JSONObject(true);
        v.put("walId", w.getString("walId"));
        v.put("ownerId", String.valueOf(owner));
        v.put("StoreName", storeName(db, owner));
        JSONObject st = db.store(owner);
        v.put("StoreLogo", st == null ? "" : Views.storeLogo(db, st));
        v.put("content", w.getString("content"));
        v.put("createTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(w.getLongValue("time"))));
        JSONArray likes = w.getJSONArray("likes");
        JSONArray comments = w.getJSONArray("comments");
        v.put("likeCount", String.valueOf(likes.size()));
        v.put("replyCount", String.valueOf(comments.size()));
        v.put("IsReply", likes.contains(me) ? "YES" : "NO");
        JSONArray images = new JSONArray();
        Object pics = w.get("images");
        int n = pics instanceof JSONArray ? ((JSONArray) pics).size() : w.getIntValue("images");
        for (int i = 1; i <= n; i++) {
            JSONObject im = new JSONObject(true);
            if (pics instanceof JSONArray) {
                im.put("ThumbnailWebPath", db.url(((JSONArray) pics).getString(i - 1)));
                im.put("fileWebPath", db.url(((JSONArray) pics).getString(i - 1)));
            } else {
                im.put("ThumbnailWebPath", db.pic("wish/" + w.getString("walId") + "_" + i + "_200x200"));
                im.put("fileWebPath", db.pic("wish/" + w.getString("walId") + "_" + i + "_640x640"));
            }
            images.add(im);
        }
        v.put("images", images);
        v.put("comments", replies(db, w));
        return v;
    }

    /** The likes (replyType "1") and comments (replyType "0") of a wish. */
    static JSONArray replies(Db db, JSONObject w) {
        JSONArray likes = w.getJSONArray("likes"), comments = w.getJSONArray("comments");
        JSONArray cs = new JSONArray();
        for (int i = 0; i < likes.size(); i++) cs.add(reply("1", "", likes.getIntValue(i), 0, db));
        for (int i = 0; i < comments.size(); i++) {
            JSONObject c = comments.getJSONObject(i);
            cs.add(reply("0", c.getString("content"), c.getIntValue("storeId"), c.getIntValue("toStoreId"), db));
        }
        return cs;
    }

    private static JSONObject reply(String type, String content, int from, int to, Db db) {
        JSONObject c = new JSONObject(true);
        c.put("replyType", type);
        c.put("replyContent", content);
        c.put("replyUserId", String.valueOf(from));
        c.put("replyUserName", storeName(db, from));
        c.put("replyToUserName", to == 0 ? "" : storeName(db, to));
        return c;
    }

    static JSONObject wishes(Req r, boolean mine) {
        int store = r.integer("storeid", r.storeId());
        List<JSONObject> list = Db.all(r.db.wishes, w -> (w.getIntValue("storeId") == store) == mine);
        list.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("time")).reversed());
        int from = Math.max(0, r.integer("startIndex", 0)), to = Math.min(list.size(), r.integer("stopIndex", 20));
        JSONArray rows = new JSONArray();
        for (int i = from; i < to; i++) rows.add(wishView(r.db, list.get(i), r.storeId()));
        JSONObject d = new JSONObject(true);
        d.put("total", list.size());
        d.put("rows", rows);
        return ok(d);
    }

    static void wishes(ShopServer s) {
        s.auth("/StoreServer/WishingWall/GetWishingWallInfo", r -> wishes(r, true));
        s.auth("/StoreServer/WishingWall/GetOtherWishes", r -> wishes(r, false));
        s.auth("/StoreServer/WishingWall/CommentWish", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺");
            JSONObject w = Db.first(r.db.wishes, x -> x.getString("walId").equals(r.str("wallId")));
            if (w == null) return fail(1016, "心愿不存在");
            if ("1".equals(r.str("type"))) {
                JSONArray likes = w.getJSONArray("likes");
                if (likes.contains(r.storeId())) return fail(1016, "您已经赞过了");
                likes.add(r.storeId());
                return ok("点赞成功", null);
            }
            if (r.str("content").isEmpty()) return fail(1016, "请输入评论内容");
            JSONObject c = new JSONObject(true);
            c.put("storeId", r.storeId());
            c.put("content", r.str("content"));
            c.put("toStoreId", r.integer("toUserId", 0));
            w.getJSONArray("comments").add(c);
            return ok("评论成功", null);
        });
        s.auth("/StoreServer/WishingWall/AddWish", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺");
            JSONArray pics = new JSONArray();
            for (String p : r.str("images").split(","))
                if (!p.trim().isEmpty()) pics.add(p.trim());
            if (r.str("content").isEmpty() && pics.isEmpty()) return fail(1016, "请填写心愿内容");
            if (pics.size() > 9) return fail(1016, "最多上传9张图片");
            JSONObject w = new JSONObject(true);
            w.put("walId", Db.nextId(r.db.wishes, "walId"));
            w.put("storeId", r.storeId());
            w.put("content", r.str("content"));
            w.put("time", System.currentTimeMillis());
            w.put("likes", new JSONArray());
            w.put("images", pics);
            w.put("comments", new JSONArray());
            r.db.wishes.add(w);
            return ok("许愿成功", w.getIntValue("walId"));
        });
        s.auth("/StoreServer/WishingWall/GetWishComments", r -> {
            JSONObject w = Db.first(r.db.wishes, x -> x.getString("walId").equals(r.str("wallId")));
            return w == null ? fail(1016, "心愿不存在") : ok(replies(r.db, w));
        });
        s.auth("/StoreServer/WishingWall/DeleteWish", r -> {
            JSONObject w = Db.first(r.db.wishes, x -> x.getString("walId").equals(r.str("wallId")));
            if (w == null) return fail(1016, "心愿不存在");
            if (w.getIntValue("storeId") != r.storeId()) return fail(1017, "只能删除自己的心愿");
            r.db.wishes.remove(w);
            return ok("删除成功", null);
        });
    }
}
