/*
 * Part of the backend stand-in (backend.ShopServer): SMS codes (/SmsServer/SMS/…), the China Mobile number and
 * contract checks (/VeriCodeServer/…), app start and update (/SoapApiServer/AppStart/…), the guest preview URL
 * (/WXServer/…), uploads (/common/VPFileUpload.ashx) and the GETs: placeholder pictures, uploaded files, simple
 * H5 pages and the update download.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;

final class MiscRoutes {
    private MiscRoutes() {
    }

    /** The key RegisterActivity encrypts "guid|picture code" with (AES/ECB/PKCS5, Base64). */
    static final String VCODE_KEY = "PLACEHOLDER_KEY_";

    static boolean isMobileOperator(String phone) {
        return phone.matches("1(3[4-9]|47|5[012789]|78|8[23478]|98)\\d{8}");
    }

    /** Checks a picture code sent as AES("guid|code") or, if it can't be decrypted, as the plain code. */
    static boolean pictureOk(Db db, String vcode) {
        String guid = null, code = vcode;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(VCODE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(c.doFinal(Base64.getDecoder().decode(vcode)), StandardCharsets.UTF_8);
            int bar = plain.indexOf('|');
            if (bar > 0) {
                guid = plain.substring(0, bar);
                code = plain.substring(bar + 1);
            }
        } catch (Exception e) {
            // not encrypted: the plain code of the last picture
        }
        String expected = guid != null ? db.pictureCodes.get(guid) : db.lastPictureCode;
        return expected != null && expected.equalsIgnoreCase(code.trim());
    }

    static String sent(Req r) {
        return "4".equals(r.str("isivr")) ? "语音验证码已发送，请注意接听来电" : "验证码已发送，请注意查收";
    }

    static void register(ShopServer s) {
        sms(s);
        app(s);
        files(s);
    }

    static void sms(ShopServer s) {
        s.open("/SmsServer/SMS/SendSmsCode", r -> {
            String phone = r.str("phonenumber");
            if (!StoreRoutes.isPhone(phone)) return fail(1006, "手机号码格式不正确");
            String type = r.str("smstype");
            JSONObject a = r.db.account(phone);
            if ("1".equals(type) && a != null && r.db.store(a.getIntValue("storeId")) != null) return fail(1003, "该手机号已注册");
            if ("2".equals(type) && r.db.account(phone) == null) return fail(1005, "该手机号未注册");
            if ("11".equals(r.str("pVirtualType")) && !isMobileOperator(phone)) return fail(1036, "该号码不是中国移动号码");
            r.server.sendSms(phone, "2".equals(type) ? "找回密码" : "1".equals(type) ? "注册" : "验证");
            return ok(sent(r), null);
        });
        s.open("/SmsServer/SMS/VerifySignCode", r -> r.server.smsOk(r.str("phonenumber"), r.str("signcode"))
                ? ok("验证成功", null) : fail(1004, "验证码错误"));
        s.open("/SmsServer/SMS/IsValidAccount", r -> {
            String phone = r.str("phonenumber");
            if (!StoreRoutes.isPhone(phone)) return fail(1006, "手机号码格式不正确");
            if ("1".equals(r.str("isvcode")) && !pictureOk(r.db, r.str("vcode"))) return fail(1007, "图形验证码错误");
            if (r.db.account(phone) != null) return fail(1003, "该手机号已注册");
            r.server.sendSms(phone, "注册");
            return ok(sent(r), null);
        });
        s.auth("/VeriCodeServer/VeriCode/IsYIDONGNumber", r -> {
            String phone = r.str("telphone");
            if (!StoreRoutes.isPhone(phone)) return fail(1006, "手机号码格式不正确");
            if (!isMobileOperator(phone)) return ShopServer.reply(1036, "该号码不是中国移动号码", 1);
            r.server.sendSms(phone, "合约机办理");
            return ok("验证码已发送，请注意查收", 0);
        });
        s.auth("/VeriCodeServer/VeriCode/ValidateContractYUPINHUI", r -> {
            if (!r.server.smsOk(r.str("telphone"), r.str("smsCode"))) return fail(1004, "验证码错误");
            JSONObject p = r.db.product(r.integer("productID", -1));
            if (p == null || p.getIntValue("virtualType") != 1) return fail(1040, "该商品不是合约机");
            return ok("验证成功，可以办理该合约", null);
        });
        s.open("/VeriCodeServer/VeriCode/ValidateContract", r -> r.server.smsOk(r.str("telphone"), r.str("smsCode"))
                ? ok("验证成功", null) : fail(1004, "验证码错误"));
    }

    static void app(ShopServer s) {
        // a session that has ended (token sent but no longer known) is told so at start
        s.open("/SoapApiServer/AppStart/InitApp", r -> r.has("token") && r.account == null
                ? fail(ShopServer.NO_LOGIN, ShopServer.STALE) : ok("初始化成功", "1"));
        s.open("/SoapApiServer/AppStart/GetNewVersion", r -> {
            JSONObject a = r.db.app;
            JSONObject d = new JSONObject(true);
            d.put("appName", a.getString("appName"));
            d.put("version", a.getString("version"));
            d.put("versionName", a.getString("versionName"));
            d.put("fileName", a.getString("fileName"));
            d.put("description", a.getString("description"));
            d.put("downloadPath", r.db.base + "/download/" + a.getString("fileName"));
            d.put("fileSize", a.getString("fileSize"));
            return ok(d);
        });
        s.open("/WXServer/WxServer/GetGuanYiGuanUrl", r -> ok(r.db.base + "/h5/guest"));
    }

    static final Pattern SIZE = Pattern.compile("_(\\d{2,4})x(\\d{2,4})\\.png$");

    static ShopServer.Raw placeholder(String path) {
        Matcher m = SIZE.matcher(path);
        int w = 160, h = 160;
        if (m.find()) {
            w = Math.min(1024, Integer.parseInt(m.group(1)));
            h = Math.min(1024, Integer.parseInt(m.group(2)));
        }
        return new ShopServer.Raw(200, "image/png", Png.placeholder(path, w, h));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }

    static void files(ShopServer s) {
        // As HttpUtil.HttpPostUpload sends it: one "filedata" part; the reply is not the envelope.
        s.open("/common/VPFileUpload.ashx", r -> {
            JSONObject out = new JSONObject(true);
            if (r.fileBytes == null || r.fileBytes.length == 0) {
                out.put("status", "0");
                out.put("msg", "没有收到文件");
                return out;
            }
            String name = r.fileName == null ? "" : r.fileName;
            String ext = name.matches(".*\\.(?i)(jpe?g|png|gif)$") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String path = "/upload/" + Db.day(System.currentTimeMillis()).replace("-", "") + "/" + r.server.guid().replace("-", "") + ext;
            r.db.uploads.put(path, r.fileBytes);
            out.put("status", "1");
            out.put("path", path);
            out.put("msg", "上传成功");
            return out;
        });
        // Every /pic/ path is answered with a generated placeholder PNG, sized from a "_WxH.png"
        // suffix (each side capped at 1024) or 160×160 without one, not with a stored picture as a
        // real picture server would send.
        s.prefix("/pic/", r -> placeholder(r.path));
        s.prefix("/upload/", r -> {
            byte[] b = r.db.uploads.get(r.path);
            if (b == null) return placeholder(r.path);
            return new ShopServer.Raw(200, r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
        });
        s.prefix("/h5/", r -> {
            String[] parts = r.path.split("/");
            String kind = parts.length > 2 ? parts[2] : "", id = parts.length > 3 ? parts[3] : "";
            String title, body;
            switch (kind) {
                case "product": {
                    JSONObject p = id.matches("\\d+") ? r.db.product(Integer.parseInt(id)) : null;
                    title = p == null ? "商品不存在" : p.getString("name");
                    body = p == null ? "" : p.getString("description") + "，¥" + Db.money(p.getDoubleValue("price"));
                    break;
                }
                case "store": {
                    JSONObject st = id.matches("\\d+") ? r.db.store(Integer.parseInt(id)) : null;
                    title = st == null ? "店铺不存在" : st.getString("name");
                    body = st == null ? "" : st.getString("address");
                    if (st != null) {
                        JSONObject v = r.db.visitDay(st.getIntValue("id"), Db.day(System.currentTimeMillis()));
                        v.put("visits", v.getIntValue("visits") + 1);
                    }
                    break;
                }
                case "order":
                case "logistics":
                case "pay": {
                    JSONObject o = r.db.order(id);
                    title = o == null ? "订单不存在" : "订单" + o.getString("orderNo");
                    body = o == null ? "" : Views.statusName(o) + "，金额¥" + o.getBigDecimal("payAmount");
                    break;
                }
                case "news": {
                    JSONObject n = Db.first(r.db.news, x -> x.getString("Newsid").equals(id));
                    title = n == null ? "资讯不存在" : n.getString("Title");
                    body = n == null ? "" : n.getString("Short");
                    break;
                }
                case "activity": {
                    JSONObject a = id.matches("\\d+") ? ActivityRoutes.activity(r.db, Integer.parseInt(id)) : null;
                    title = a == null ? "活动不存在" : a.getString("name");
                    body = a == null ? "" : Db.time(a.getLongValue("start")) + " 至 " + Db.time(a.getLongValue("end"));
                    break;
                }
                default:
                    title = "逛一逛";
                    body = "欢迎预览，登录后即可开店";
            }
            return new ShopServer.Raw(200, "text/html;charset=UTF-8", html(title, body).getBytes(StandardCharsets.UTF_8));
        });
        s.prefix("/download/", r -> {
            JSONObject a = r.db.app;
            if (!r.path.equals("/download/" + a.getString("fileName"))) return new ShopServer.Raw(404, "text/plain", new byte[0]);
            byte[] all = new byte[a.getIntValue("fileSize")];
            // The package body is a byte pattern made here, fileSize bytes long, not the
            // installable file a real update download serves.
            for (int i = 0; i < all.length; i++) all[i] = (byte) (i * 31 + 7);
            String range = r.headers == null ? null : r.headers.getFirst("Range");
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-\\d*")) from = Math.min(all.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
            ShopServer.Raw raw = new ShopServer.Raw(from > 0 ? 206 : 200, "application/vnd.android.package-archive",
                    java.util.Arrays.copyOfRange(all, from, all.length));
            if (from > 0) raw.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
            return raw;
        });
    }
}
