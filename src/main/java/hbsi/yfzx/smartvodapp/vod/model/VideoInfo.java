// VideoInfo: a media item, or a delivery (投放) of one; passed between screens.
package hbsi.yfzx.smartvodapp.vod.model;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent extra between screens. fileKey and startDate have
 * setters only, so they are stored but never read back through this class.
 */
public class VideoInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized objects readable after fields are added; without
	 * it the JVM computes one that changes with the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private long mediaId; // 媒资ID
	private long deliveryId; // 投放ID
	private String fileKey; // 媒资编码
	private String mediaName; // 媒资名称
	private String mediaUrl; // 媒资URL
	private String cover; // 封面URL
	private String url; // 播放路径
	/**
	 * A duration in seconds, per the field comment, not a byte count; 12.5 means twelve and a half
	 * seconds.
	 */
	private double size; // 时长（秒）
	private int periods; // 期数
	private int points; // 每次播放的金币
	private String status; // 状态
	private int totalCount; // 投放总次数
	/**
	 * Together with totalCount this gives the plays left; 100 in total and 37 played leaves 63.
	 */
	private int currentCount; // 已播放次数
	private String startDate; // 开始日期
	private String endDate; // 结束日期

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public long getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public int getPeriods() {
		return periods;
	}

	public void setPeriods(int periods) {
		this.periods = periods;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
