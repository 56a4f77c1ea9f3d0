// Replacement for the app's servers (a stand-in, for tests and development only): the in-memory state
// that every answer is computed from. Tests read and set its public fields between requests.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

	public static class User {
		public long id;
		public String mobile, userName, password, userType = "01", registerDate;
		public long referrerId; // 0 = registered without an invite link
		// profile (api/app/userinfo); codes "00" = not set; headImg, idCard1, idCard2 are OSS object keys
		public String headImg = "", sex = "", birth = "", marriage = "", defaultAddr = "", qq = "", wechatNo = "", aliNo = "";
		public String school = "", industry = "00", position = "00", province = "00", city = "00";
		public String name = "", identity = "", idCard1 = "", idCard2 = "";
		public boolean wechatBound = true; // api/app/checkUserWechat
		public int pendingBankCharges; // api/app/getUserBankChargeRequest
		// gold: cash = withdrawable earnings, uncash = gold that cannot be withdrawn
		public int cash, uncash;
	}

	public static class Media {
		public long id, userId;
		public String mediaName, fileKey, status = "01", remark = "", reviewDate = "", uploadDate;
		public double size;
	}

	public static class Delivery {
		public long id, userId, mediaId;
		public String startDate, endDate;
		public int totalCount, currentCount, points, servicePay, periods;
		public List<Long> lockedBy = new ArrayList<Long>(); // viewers holding a unit
	}

	public static class Play {
		public long userId, deliveryId;
		public String date;
	}

	public static class Bill {
		public long userId;
		public int serialNumber, coinPoints;
		public String type, incomeType, tradingDate; // type 01 in / 02 out, incomeType as GoldDtlActivity names them
	}

	public static class CashRequest {
		public long id, userId;
		public int amount, servicePay;
		public String type, status = "01", tradingDate, payoutDate = "", remarks = ""; // status 01 pending, 02 done, 03 failed
	}

	public static class Card {
		public long id, userId;
		public String bankCd, cardNo, bankOf, bankUser;
	}

	public static class Order {
		public long userId;
		public String kind, orderNo, amount, subject; // kind "alipay" or "wechat"
	}

	public static class Dict {
		public String cd, nm, parent;
		Dict(String cd, String nm, String parent) { this.cd = cd; this.nm = nm; this.parent = parent; }
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>(); // mobile -> last code sent
	public final Map<Long, Media> media = new LinkedHashMap<Long, Media>();
	public final Map<Long, Delivery> deliveries = new LinkedHashMap<Long, Delivery>();
	public final List<Play> plays = new ArrayList<Play>();
	public final List<Bill> bills = new ArrayList<Bill>();
	public final Map<Long, CashRequest> cashRequests = new LinkedHashMap<Long, CashRequest>();
	public final Map<Long, Card> cards = new LinkedHashMap<Long, Card>();
	public final List<Order> orders = new ArrayList<Order>();
	public final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>(); // OSS object key -> bytes
	public final List<Dict> education = new ArrayList<Dict>(), industries = new ArrayList<Dict>(),
			regions = new ArrayList<Dict>(), banks = new ArrayList<Dict>();

	public int androidVersionCode;
	public String uploadUrl;
	public String ossEndpoint, bucket;
	public double deliveryRate, transferRate, cashRate;
	public int coinsPerYuan;
	long nextId;

	public State() {
		reset();
	}

	/** Empties everything and seeds the dictionaries again. */
	public synchronized void reset() {
		users.clear(); tokens.clear(); smsCodes.clear(); media.clear(); deliveries.clear(); plays.clear();
		bills.clear(); cashRequests.clear(); cards.clear(); orders.clear(); objects.clear();
		education.clear(); industries.clear(); regions.clear(); banks.clear();
		androidVersionCode = 1;
		uploadUrl = "https://www.vodapp.example/smartvod/download/smartvod.apk";
		// The OSS SDK treats a host outside aliyuncs.com as the bucket's own domain and puts to <endpoint>/<key>.
		ossEndpoint = "https://vodbucket.oss.vodapp.example";
		bucket = "vodbucket";
		deliveryRate = 0.1; transferRate = 0.02; cashRate = 0.05; coinsPerYuan = 100;
		nextId = 1;
		String[][] edu = {{"01", "初中"}, {"02", "高中"}, {"03", "大专"}, {"04", "本科"}, {"05", "硕士"}, {"06", "博士"}};
		for (String[] e : edu) education.add(new Dict(e[0], e[1], ""));
		String[][] ind = {{"10", "信息技术", "0"}, {"1001", "软件工程师", "10"}, {"1002", "测试工程师", "10"},
				{"20", "教育", "0"}, {"2001", "教师", "20"}, {"2002", "教务", "20"},
				{"30", "金融", "0"}, {"3001", "柜员", "30"}, {"3002", "分析师", "30"}};
		for (String[] e : ind) industries.add(new Dict(e[0], e[1], e[2]));
		String[][] reg = {{"11", "北京市", "00"}, {"1101", "北京市", "11"},
				{"13", "河北省", "00"}, {"1301", "石家庄市", "13"}, {"1302", "唐山市", "13"},
				{"21", "辽宁省", "00"}, {"2101", "沈阳市", "21"}, {"2102", "大连市", "21"}};
		for (String[] e : reg) regions.add(new Dict(e[0], e[1], e[2]));
		String[][] bank = {{"01", "中国工商银行"}, {"02", "中国建设银行"}, {"03", "中国农业银行"}, {"04", "中国银行"}};
		for (String[] e : bank) banks.add(new Dict(e[0], e[1], ""));
	}

	public synchronized User addUser(String mobile, String password) {
		User u = new User();
		u.id = nextId++;
		u.mobile = mobile;
		u.userName = mobile;
		u.password = password;
		u.registerDate = now();
		users.put(u.id, u);
		return u;
	}

	/** A token as auth/login issues it, so a test can skip the login screen. */
	public synchronized String issueToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return token;
	}

	public synchronized Media addMedia(long userId, String mediaName, String status) {
		Media m = new Media();
		m.id = nextId++;
		m.userId = userId;
		m.mediaName = mediaName;
		m.status = status;
		m.fileKey = "video/" + userId + "/" + m.id + ".mp4";
		m.uploadDate = now();
		media.put(m.id, m);
		return m;
	}

	public synchronized Delivery addDelivery(long userId, long mediaId, int totalCount, int points) {
		Delivery d = new Delivery();
		d.id = nextId++;
		d.userId = userId;
		d.mediaId = mediaId;
		d.totalCount = totalCount;
		d.points = points;
		d.startDate = now();
		d.endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 15L * 86400000L));
		for (Delivery o : deliveries.values()) if (o.mediaId == mediaId) d.periods++;
		d.periods++;
		deliveries.put(d.id, d);
		return d;
	}

	public User userByName(String name) {
		for (User u : users.values()) if (u.mobile.equals(name) || u.userName.equals(name)) return u;
		return null;
	}

	public int lockPoints(long userId) {
		int n = 0;
		for (CashRequest c : cashRequests.values()) if (c.userId == userId && "01".equals(c.status)) n += c.amount;
		return n;
	}

	/** Records a gold movement as getBillDetail lists it (only non-zero ones). */
	void bill(long userId, String type, String incomeType, int points) {
		if (points == 0) return;
		Bill b = new Bill();
		b.userId = userId;
		b.serialNumber = (int) nextId++;
		b.type = type;
		b.incomeType = incomeType;
		b.coinPoints = points;
		b.tradingDate = now();
		bills.add(b);
	}

	/** Spends gold, the non-withdrawable part first. The caller has checked cash + uncash. */
	static void spend(User u, int points) {
		int fromUncash = Math.min(u.uncash, points);
		u.uncash -= fromUncash;
		u.cash -= points - fromUncash;
	}

	String objectUrl(String key) {
		return key == null || key.isEmpty() ? "" : ossEndpoint + "/" + key;
	}

	String deliveryStatus(Delivery d) {
		return d.currentCount >= d.totalCount || d.endDate.compareTo(now()) < 0 ? "02" : "01";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
