// Replacement for the app's servers (a stand-in, for tests and development only): OSS credentials and object
// keys, the OSS bucket itself, media and their review, placements (deliveries), watching and the files of
// www.vodhost.example (banner images, covers, videos).
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.State.Delivery;
import stubserver.State.Media;
import stubserver.State.Play;
import stubserver.State.User;
import stubserver.VodServer.Api;
import stubserver.VodServer.Fail;
import stubserver.VodServer.Raw;
import stubserver.VodServer.Req;

import static stubserver.VodServer.json;
import static stubserver.VodServer.obj;

class MediaApi {
	private static final String S = "/vodapi1.0/media/", W = "/smartvod/api/app/", HOST = "https://www.vodhost.example/smartvod/";

	static void register(Map<String, Api> m) {
		m.put(S + "stsToken", r -> { // flat, as InfoPersonActivity and EditIdcardImgActivity read it
			r.user();
			if (r.st.ossEndpoint.isEmpty()) throw new Fail(205, "未配置对象存储"); // no storage, no credentials
			return json("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""),
					"accessKeySecret", UUID.randomUUID().toString().replace("-", ""),
					"securityToken", UUID.randomUUID().toString().replace("-", ""), "endpoint", r.st.ossEndpoint,
					"expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(System.currentTimeMillis() + 3600000L));
		});
		m.put(S + "uploadPicFileInfor", r -> { // flat {bucket, objKey}
			User u = r.user();
			return json("bucket", r.st.bucket, "objKey", "img/" + u.id + "/" + (r.st.nextId++) + "_" + fileName(r));
		});
		m.put(S + "transcodePresignedUrl", r -> {
			User u = r.user();
			return obj(json("bucketName", r.st.bucket, "objectKey", "video/" + u.id + "/" + (r.st.nextId++) + "_" + fileName(r)));
		});
		m.put(S + "videoTranscodeUploadInfor", r -> {
			User u = r.user();
			String key = first(r, "objectKey", "fileKey", "objKey");
			String name = first(r, "mediaName", "name", "title");
			if (key.isEmpty() || name.isEmpty()) throw new Fail(9000, "视频名称和文件不能为空");
			Media md = r.st.addMedia(u.id, name, "01");
			md.fileKey = key;
			if (!r.get("size").isEmpty()) md.size = Double.parseDouble(r.get("size"));
			return obj(json("mediaId", md.id, "status", md.status));
		});
		m.put(W + "getMediaList", r -> {
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Media md : r.st.media.values())
				if (md.userId == u.id) list.add(json("mediaId", md.id, "mediaName", md.mediaName, "mediaUrl", mediaUrl(md),
						"cover", cover(md), "size", md.size, "status", md.status, "fileKey", md.fileKey));
			return obj(list);
		});
		m.put(W + "getMediaDetail", r -> { // called without a token
			Media md = r.st.media.get(r.num("mediaId"));
			if (md == null) throw new Fail(9000, "视频不存在");
			return obj(json("mediaId", md.id, "mediaName", md.mediaName, "status", md.status, "reviewDate", md.reviewDate,
					"description", md.remark));
		});
		m.put(W + "getDeliveryRadio", r -> obj(r.st.deliveryRate)); // called without a token
		m.put(S + "delivery", MediaApi::place);
		m.put(W + "getDeliveryList", r -> {
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Delivery d : r.st.deliveries.values()) {
				if (d.userId != u.id) continue;
				Map<String, Object> item = item(r.st, d);
				item.put("totalCount", d.totalCount);
				item.put("currentCount", d.currentCount);
				item.put("status", r.st.deliveryStatus(d));
				item.put("startDate", d.startDate);
				item.put("endDate", d.endDate);
				list.add(item);
			}
			return obj(list);
		});
		m.put(S + "deliveryList", r -> { // a bare array: open placements of other users
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Delivery d : r.st.deliveries.values())
				if (d.userId != u.id && r.st.deliveryStatus(d).equals("01") && (left(d) > 0 || d.lockedBy.contains(u.id)))
					list.add(item(r.st, d));
			return list;
		});
		m.put(S + "lock", r -> {
			User u = r.user();
			Delivery d = delivery(r);
			if (!d.lockedBy.contains(u.id)) {
				if (!r.st.deliveryStatus(d).equals("01") || left(d) <= 0) throw new Fail(305, "该视频已播放完，请选择其他视频");
				d.lockedBy.add(u.id);
			}
			return obj(left(d));
		});
		m.put(S + "commitLock", r -> {
			User u = r.user();
			Delivery d = delivery(r);
			if (!d.lockedBy.remove(u.id)) throw new Fail(306, "没有锁定该视频");
			d.currentCount++;
			u.cash += d.points;
			r.st.bill(u.id, "01", "03", d.points);
			Play p = new Play();
			p.userId = u.id;
			p.deliveryId = d.id;
			p.date = State.now();
			r.st.plays.add(p);
			return obj(d.points);
		});
		m.put(S + "recentPlayedMediaList", r -> { // a bare array, latest first
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			Set<Long> seen = new HashSet<Long>();
			for (int i = r.st.plays.size() - 1; i >= 0; i--) {
				Play p = r.st.plays.get(i);
				Delivery d = r.st.deliveries.get(p.deliveryId);
				if (p.userId == u.id && d != null && seen.add(d.id)) list.add(item(r.st, d));
			}
			return list;
		});
	}

	/** media/delivery: 303 media not an approved one of the user, 304 bad period, 302 not enough gold. */
	private static Object place(Req r) throws Exception {
		User u = r.user();
		Media md = r.st.media.get(r.num("mediaId"));
		if (md == null || md.userId != u.id || !md.status.equals("02")) throw new Fail(303, "视频未通过审核，不能投放");
		int total = (int) r.num("totalCount"), points = (int) r.num("points");
		if (total < 100 || total % 100 != 0) throw new Fail(9000, "投放数量必须是100的整数倍");
		if (points < 1 || points > 50) throw new Fail(9000, "悬赏金币必须在1到50之间");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		String start, end;
		try {
			start = f.format(f.parse(r.get("startDate")));
			end = f.format(f.parse(r.get("endDate")));
		} catch (java.text.ParseException e) {
			throw new Fail(304, "投放时间不正确");
		}
		if (end.compareTo(start) <= 0 || end.compareTo(State.now()) <= 0) throw new Fail(304, "投放时间不正确");
		int cost = total * points, fee = (int) (cost * r.st.deliveryRate);
		if (cost + fee > u.cash + u.uncash) throw new Fail(302, "金币不足");
		State.spend(u, cost + fee);
		r.st.bill(u.id, "02", "02", cost);
		r.st.bill(u.id, "02", "06", fee);
		Delivery d = r.st.addDelivery(u.id, md.id, total, points);
		d.startDate = start;
		d.endDate = end;
		d.servicePay = fee;
		return obj(d.id);
	}

	private static Delivery delivery(Req r) {
		Delivery d = r.st.deliveries.get(r.num("deliveryId"));
		if (d == null) throw new Fail(9000, "视频不存在");
		return d;
	}

	private static int left(Delivery d) {
		return d.totalCount - d.currentCount - d.lockedBy.size();
	}

	private static Map<String, Object> item(State st, Delivery d) {
		Media md = st.media.get(d.mediaId);
		return json("deliveryId", d.id, "mediaId", md.id, "fileKey", md.fileKey, "mediaName", md.mediaName,
				"mediaUrl", mediaUrl(md), "cover", cover(md), "url", mediaUrl(md), "size", md.size,
				"periods", d.periods, "points", d.points);
	}

	private static String mediaUrl(Media md) {
		return HOST + "video/" + md.id + ".mp4";
	}

	private static String cover(Media md) {
		return HOST + "cover/" + md.id + ".jpg";
	}

	private static String first(Req r, String... names) {
		for (String n : names) if (!r.get(n).isEmpty()) return r.get(n);
		return "";
	}

	private static String fileName(Req r) {
		String name = r.need("fileName");
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** The OSS bucket: PUT stores an object (answering ETag and x-oss-request-id, which the SDK reads), GET returns it. */
	static Object oss(Req r, byte[] body) throws Exception {
		String key = r.path.substring(1);
		if (r.method.equals("PUT")) {
			// Any PUT is stored under its path without checking the request's signature, which OSS
			// verifies for a bucket that does not allow anonymous writes. The Content-Type sent
			// with the upload is not kept either.
			r.st.objects.put(key, body);
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
			Raw raw = new Raw(200, "application/xml", new byte[0]);
			raw.headers.put("ETag", "\"" + md5 + "\"");
			raw.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			return raw;
		}
		byte[] bytes = r.st.objects.get(key);
		// OSS's NoSuchKey error also carries Message, RequestId and HostId elements, but only Code
		// and Key are given here.
		if (bytes == null) return new Raw(404, "application/xml",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes(VodServer.UTF8));
		String lower = key.toLowerCase();
		// The type is guessed from the key's ending, while OSS returns the Content-Type stored
		// with the object at upload.
		return new Raw(200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".mp4") ? "video/mp4"
				: lower.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", bytes);
	}

	/** www.vodhost.example: smartvod/img/*.png banners, smartvod/cover/<mediaId>.jpg, smartvod/video/<mediaId>.mp4. */
	static Object file(Req r) throws Exception {
		String p = r.path;
		if (p.matches("/smartvod/img/[^/]+\\.png")) return new Raw(200, "image/png", VodServer.picture("png", 750, 300, p.hashCode() & 0xffff));
		Media md = p.matches("/smartvod/(cover/\\d+\\.jpg|video/\\d+\\.mp4)") ? r.st.media.get(Long.parseLong(p.replaceAll("\\D+(\\d+)\\..*", "$1"))) : null;
		if (md != null && p.endsWith(".jpg")) return new Raw(200, "image/jpeg", VodServer.picture("jpg", 320, 180, md.id));
		if (md != null) {
			byte[] bytes = r.st.objects.get(md.fileKey); // the uploaded file, else a small stand-in
			return new Raw(200, "video/mp4", bytes != null ? bytes : ("replacement video " + md.id).getBytes(VodServer.UTF8));
		}
		return new Raw(404, "text/plain;charset=UTF-8", "not found".getBytes(VodServer.UTF8));
	}
}
