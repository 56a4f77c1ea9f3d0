// Replacement for the app's servers (a stand-in, for tests and development only): accounts, profile,
// real name, dictionaries, invite link and QR code, update check.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.State.Dict;
import stubserver.State.User;
import stubserver.VodServer.Api;
import stubserver.VodServer.Fail;
import stubserver.VodServer.Raw;
import stubserver.VodServer.Req;

import static stubserver.VodServer.json;
import static stubserver.VodServer.obj;

/**
 * Registers handlers for account, profile, identity, dictionary, update and invite paths into the
 * given map, keyed by full path under its two prefixes. Each handler reads request parameters and
 * the shared State, resolves the caller through r.user() where a token is required, and either
 * returns a value for VodServer to send or throws Fail with a code and message. Register, password
 * reset, password change and mobile change each need a code from an earlier send call:
 * sendCodeText keeps one code per mobile in State.smsCodes, and useCode accepts it once and then
 * removes it.
 */
class AccountApi {
	private static final String S = "/vodapi1.0/", W = "/smartvod/";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, Api> m) {
		m.put(S + "auth/login", AccountApi::login);
		m.put(S + "auth/sendRegCode", r -> {
			String mobile = mobile(r, "mobile");
			if (r.st.userByName(mobile) != null) throw new Fail(1002, "该手机号已注册");
			return sendCode(r, mobile);
		});
		m.put(S + "auth/register", AccountApi::registerUser);
		m.put(S + "auth/sendResetPasswordCode", r -> {
			String mobile = mobile(r, "mobile");
			if (r.st.userByName(mobile) == null) throw new Fail(1004, "该手机号未注册");
			return sendCode(r, mobile);
		});
		m.put(S + "auth/resetPassword", r -> {
			String mobile = checkForm(r);
			User u = r.st.userByName(mobile);
			if (u == null) throw new Fail(1004, "该手机号未注册");
			useCode(r, mobile);
			u.password = r.get("password");
			return json("message", "密码已重置");
		});
		m.put(W + "SMS/getEditCode", r -> {
			if (!r.hasToken()) return sendCodeText(r, mobile(r, "phoneNo")); // EditPwdActivity reads the bare code
			r.user();
			return json("code", sendCodeText(r, mobile(r, "phoneNo"))); // EditPhoneActivity reads {"code": ...}
		});
		m.put(W + "api/app/getMobile", r -> r.user().mobile);
		m.put(W + "api/app/editPassword", r -> {
			User u = r.user();
			if (!u.password.equals(r.get("oldPassword"))) throw new Fail(201, "原密码错误");
			if (r.get("password").length() < 6) throw new Fail(9000, "密码不能少于6位");
			useCode(r, u.mobile);
			u.password = r.get("password");
			return obj(u.id);
		});
		m.put(W + "api/app/editMobile", r -> {
			User u = r.user();
			String mobile = mobile(r, "mobile");
			User other = r.st.userByName(mobile);
			if (other != null && other != u) throw new Fail(401, "该手机号已被使用");
			useCode(r, mobile);
			if (u.userName.equals(u.mobile)) u.userName = mobile;
			u.mobile = mobile;
			return obj(u.id);
		});
		m.put(W + "api/app/userinfo", r -> obj(personal(r.st, r.user())));
		m.put(W + "api/app/updateUserinfo", r -> {
			User u = r.user();
			String[] keys = {"sex", "birth", "marriage", "province", "city", "defaultAddr", "industry", "position", "school", "qq", "wechatNo", "aliNo"};
			for (String k : keys) if (r.p.containsKey(k)) User.class.getField(k).set(u, r.get(k));
			if (!r.get("headImg").isEmpty()) u.headImg = r.get("headImg"); // "" = avatar unchanged
			return obj(personal(r.st, u));
		});
		m.put(W + "api/app/getUserinfo", r -> {
			r.user();
			User u = r.st.userByName(r.need("userName"));
			if (u == null) throw new Fail(404, "该用户不存在");
			return obj(json("userId", u.id, "userName", u.userName, "mobile", u.mobile));
		});
		m.put(W + "api/app/getMyRecommands", r -> {
			User me = r.user();
			List<Object> list = new ArrayList<Object>();
			for (User u : r.st.users.values())
				if (u.referrerId == me.id) list.add(json("userName", u.userName, "mobile", u.mobile, "registerDate", u.registerDate));
			return obj(list);
		});
		m.put(W + "api/app/getIdentityInfo", r -> {
			User u = r.user();
			return obj(json("userId", u.id, "name", u.name, "identity", u.identity,
					"idCard1", r.st.objectUrl(u.idCard1), "idCard2", r.st.objectUrl(u.idCard2)));
		});
		m.put(W + "api/app/updateUserIdentity", r -> {
			User u = r.user();
			u.name = r.get("name");
			u.identity = r.get("identity");
			return obj(u.id);
		});
		m.put(W + "api/app/updateIdentityOn", r -> {
			User u = r.user();
			String type = r.need("type");
			if (!type.equals("01") && !type.equals("02")) throw new Fail(9000, "type格式不正确");
			if (type.equals("01")) u.idCard1 = r.need("fileKey");
			else u.idCard2 = r.need("fileKey");
			return obj(u.id);
		});
		m.put(W + "api/app/checkUserInfo", r -> {
			User u = r.user();
			boolean name = !u.name.isEmpty(), identity = !u.identity.isEmpty();
			return obj(json("flag", name && identity, "nameFlag", name, "identityFlag", identity));
		});
		m.put(W + "api/app/getAndroidInfo", r -> obj(json("versionCode", r.st.androidVersionCode, "uploadUrl", r.st.uploadUrl)));
		m.put(W + "download/smartvod.apk", r -> new Raw(200, "application/vnd.android.package-archive",
				"replacement server: this download is not an APK".getBytes(VodServer.UTF8)));
		m.put(W + "dictionary/getEducation", r -> obj(list(r.st.education, null)));
		m.put(W + "dictionary/getEducationByCd", r -> obj(name(r.st.education, r.need("cd"))));
		m.put(W + "dictionary/getIndustrys", r -> obj(list(r.st.industries, r.need("parent"))));
		m.put(W + "dictionary/getIndustryByCd", r -> obj(name(r.st.industries, r.need("cd"))));
		m.put(W + "dictionary/getRegions", r -> obj(list(r.st.regions, r.need("parent"))));
		m.put(W + "dictionary/getRegionByCd", r -> obj(name(r.st.regions, r.need("cd"))));
		m.put(W + "dictionary/getBanks", r -> obj(list(r.st.banks, null)));
		m.put(S + "sys/shareUrl", r -> JSON.toJSONString(shareUrl(r.user()))); // a quoted string, as the screen strips quotes
		m.put(S + "sys/myqrcode", AccountApi::qrcode);
	}

	private static Object login(Req r) throws Exception {
		if (r.get("userName").isEmpty() || r.get("password").isEmpty()) throw new Fail(9000, "用户名和密码不能为空");
		User u = r.st.userByName(r.get("userName"));
		if (u == null || !u.password.equals(r.get("password"))) throw new Fail(1001, "用户名或密码错误");
		return json("token", r.st.issueToken(u), "refreshToken", jwt(u));
	}

	/** A JWT whose payload "sub" is the user id, in URL-safe Base64 without padding, as JWTs are. */
	private static String jwt(User u) throws Exception {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		long now = System.currentTimeMillis() / 1000;
		String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(VodServer.UTF8));
		String body = b64.encodeToString(JSON.toJSONString(json("sub", String.valueOf(u.id), "iat", now, "exp", now + 7 * 86400)).getBytes(VodServer.UTF8));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("replacement-server".getBytes(VodServer.UTF8), "HmacSHA256"));
		return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(VodServer.UTF8)));
	}

	private static Object registerUser(Req r) {
		String mobile = checkForm(r);
		if (r.st.userByName(mobile) != null) throw new Fail(1002, "该手机号已注册");
		useCode(r, mobile);
		User u = r.st.addUser(mobile, r.get("password"));
		if (!r.get("userType").isEmpty()) u.userType = r.get("userType");
		String ref = r.get("recommendId"); // sent by the invite page of sys/shareUrl, not by the app
		if (ref.matches("\\d+") && r.st.users.containsKey(Long.parseLong(ref))) u.referrerId = Long.parseLong(ref);
		return obj(u.id);
	}

	/** The checks of register and resetPassword, all reported at once as 9000. */
	private static String checkForm(Req r) {
		List<String> errors = new ArrayList<String>();
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) errors.add("手机号格式不正确");
		if (r.get("password").length() < 6) errors.add("密码不能少于6位");
		if (!r.get("password").equals(r.get("confirmPassword"))) errors.add("两次输入的密码不一致");
		if (r.get("validateCode").isEmpty()) errors.add("验证码不能为空");
		if (!errors.isEmpty()) throw new Fail(9000, errors.get(0), errors.toArray(new String[0]));
		return mobile;
	}

	private static String mobile(Req r, String name) {
		String mobile = r.get(name);
		if (!mobile.matches("1\\d{10}")) throw new Fail(9000, "手机号格式不正确");
		return mobile;
	}

	private static Object sendCode(Req r, String mobile) {
		sendCodeText(r, mobile);
		return json("message", "验证码已发送");
	}

	/** Makes a 6-digit code and keeps it (no SMS is sent: tests read State.smsCodes). */
	private static String sendCodeText(Req r, String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.st.smsCodes.put(mobile, code);
		return code;
	}

	private static void useCode(Req r, String mobile) {
		String code = r.st.smsCodes.get(mobile);
		if (code == null || !code.equals(r.get("validateCode"))) throw new Fail(1003, "验证码错误");
		r.st.smsCodes.remove(mobile);
	}

	static Object personal(State st, User u) {
		return json("userId", u.id, "userName", u.userName, "mobile", u.mobile, "headImg", st.objectUrl(u.headImg),
				"sex", u.sex, "birth", u.birth, "marriage", u.marriage, "defaultAddr", u.defaultAddr, "qq", u.qq,
				"wechatNo", u.wechatNo, "aliNo", u.aliNo, "school", u.school, "industry", u.industry, "position", u.position,
				"province", u.province, "city", u.city, "name", u.name, "identity", u.identity);
	}

	private static List<Object> list(List<Dict> dict, String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Dict d : dict) if (parent == null || parent.equals(d.parent)) list.add(json("cd", d.cd, "nm", d.nm));
		return list;
	}

	private static String name(List<Dict> dict, String cd) {
		for (Dict d : dict) if (d.cd.equals(cd)) return d.nm;
		throw new Fail(9000, "编码不存在：" + cd);
	}

	static String shareUrl(User u) {
		return "https://www.vodapp.example/smartvod/view/register.html?recommendId=" + u.id;
	}

	/** The invite link as a QR JPEG; errors keep the JPEG content type, which the screen's binary handler requires. */
	private static Object qrcode(Req r) throws Exception {
		String type = "image/jpeg;charset=UTF-8";
		User u;
		try {
			u = r.user();
		} catch (Fail f) {
			return new Raw(400, type, f.body());
		}
		BitMatrix bits = new QRCodeWriter().encode(shareUrl(u), BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bits.getWidth(); x++)
			for (int y = 0; y < bits.getHeight(); y++) img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return new Raw(200, type, out.toByteArray());
	}
}
