/*
 * Holds app-wide string constants: key names for stored values, share text, and the full addresses
 * of every server endpoint. Each address is built by appending a relative path to one of two
 * roots, URL for the auth, media and sys services and BASE_URL for the SMS, dictionary and api/app
 * services. All of it is computed once when the class is first loaded, so callers read the fields
 * directly and never construct addresses themselves.
 */
package hbsi.yfzx.smartvodapp.common;

/**
 * 
 * @ClassName: SysParam 
 * @Description: 系统常量类
 */
public class SysParam {
    /**
     * Key constants whose values match their camel-case names, so the same string identifies a
     * value wherever it is written or read.
     */
    public static String USERID = "userId";
    public static String ACCOUNTID = "accountId";//账户ID
    public static String TOKEN = "token";//登录凭证
    public static String REFRESHTOKEN = "refreshToken";//刷新令牌
    /**
     * The two objAccessKey keys are kept separate for the vod and img stores, so each can hold its
     * own value.
     */
    public static String OBJACCESSKEYVOD = "objAccessKeyVod";//登录凭证objAccessKey-vod
    public static String OBJACCESSKEYIMG = "objAccessKeyImg";//登录凭证objAccessKey-img
    public static String USERNAME = "userName";
    public static String PASSWORD = "password";
    public static String CONFIG = "config";
    public static String TITLE = "中软云播";
    public static String CONTENT = "播放视频真的可以赚钱，快来注册吧";
    /**
     * Both roots end with a slash, so every derived path below is appended without a leading
     * slash.
     */
    public static String BASE_URL = "https://www.vodapp.example/smartvod/";
    public static String URL = "https://service.vodapp.example/vodapi1.0/";//请求接口地址
    public static String IMG_URL = BASE_URL+"img/applogo.png";
    public static int wxCode = 1;



    public static String login = URL+"auth/login";//登陆
    public static String refreshToken = URL+"auth/refreshToken";//刷新令牌
    public static String sendRegCode = URL+"auth/sendRegCode";//注册获取验证码
    public static String userTypeList = URL+"auth/userTypeList";//用户类型下拉列表
    public static String register = URL+"auth/register";//注册提交方法
    public static String sendResetPasswordCode = URL+"auth/sendResetPasswordCode";//短信找回密码
    public static String resetPassword = URL+"auth/resetPassword";//短信找回密码
    /**
     * The media group covers the purchase flow (deliveryList, then lock, then commitLock),
     * presigned storage locations, temporary credentials and records of finished uploads.
     */
    public static String deliveryList = URL+"media/deliveryList";//稿件购买信息
    public static String lock = URL+"media/lock";//预订稿件库存(购买稿件)
    public static String commitLock = URL+"media/commitLock";//入库稿件(购买模板)
    public static String transcodePresignedUrl = URL+"media/transcodePresignedUrl";//获取待转码文件存储桶和对象名
    public static String presignedUrl = URL+"media/presignedUrl";//获取待上传图片文件存储桶和对象名
    public static String recentPlayedMediaList = URL+"media/recentPlayedMediaList";//最近观看视频列表
    public static String stsToken = URL+"media/stsToken";//获取临时凭证
    public static String videoPicTranscodeUploadInfor = URL+"media/videoPicTranscodeUploadInfor";//视频封面转码入库
    public static String videoTranscodeUploadInfor = URL+"media/videoTranscodeUploadInfor";//视频转码入库
    public static String uploadPicFileInfor = URL+"media/uploadPicFileInfor";//上传图片文件入库
    public static String media = URL+"media/media";//稿件信息
    /**
     * 传输交付程序0：获取图片上传的临时地址
     * 传输交付程序1：获取音频上传的临时地址
     * 传输交付程序2：获取视频上传临时地址
     * 传输交付程序3：获取视频转码后的临时下载地址（状态及分辨率必须填写）
     * 传输交付程序4：获取音频转码后的临时下载地址（状态及转码方式必须填写）
     */
    public static String delivery = URL+"media/delivery";//传输交付程序
    /**
     * The sys endpoints also sit under URL, not BASE_URL, unlike the account endpoints that
     * follow.
     */
    public static String myqrcode = URL+"sys/myqrcode";//生成二维码
    public static String shareUrl = URL+"sys/shareUrl";//分享视频

    /**
     * From here every address uses BASE_URL; getEditCode is the only one under SMS/ rather than
     * api/app/ or dictionary/.
     */
    public static String getEditCode = BASE_URL + "SMS/getEditCode";//获取修改验证码
    public static String getMobile = BASE_URL + "api/app/getMobile";//获取用户手机号码
    public static String editPassword = BASE_URL + "api/app/editPassword";//修改密码
    public static String userTotalGold = BASE_URL + "api/app/userTotalGold";//取账户余额
    public static String userinfo = BASE_URL + "api/app/userinfo";//获取金额和用户名
    public static String updateUserinfo = BASE_URL + "api/app/updateUserinfo";//修改用户信息
    public static String editMobile = BASE_URL + "api/app/editMobile";//修改用户手机号码
    /**
     * The dictionary lookups come in pairs: a top-level list such as getRegions, and a ByCd
     * variant that takes a code to fetch the matching child entries.
     */
    public static String getRegions = BASE_URL + "dictionary/getRegions";//获取地区
    public static String getRegionByCd = BASE_URL + "dictionary/getRegionByCd";//获取详细地址
    public static String getIndustrys = BASE_URL + "dictionary/getIndustrys";//获取行业
    public static String getIndustryByCd = BASE_URL + "dictionary/getIndustryByCd";//获取子行业
    public static String getEducation = BASE_URL + "dictionary/getEducation";//获取教育程度
    public static String getEducationByCd = BASE_URL + "dictionary/getEducationByCd";//获取子教育程度
    public static String getProductTypes = BASE_URL + "dictionary/getProductTypes";//获取产品类型
    public static String getBanks = BASE_URL + "dictionary/getBanks";//获取银行
    public static String platTransfer = BASE_URL + "api/app/platTransfer";//平台内转让
    public static String getTransferService = BASE_URL + "api/app/getTransferService";//获取平台内费率
    public static String transferedGold = BASE_URL + "api/app/transferedGold";//平台内转让
    public static String getUserinfo = BASE_URL + "api/app/getUserinfo";
    public static String getBillDetail = BASE_URL + "api/app/getBillDetail";//获取收支明细
    public static String getMyRecommands = BASE_URL + "api/app/getMyRecommands";
    public static String getMediaList = BASE_URL + "api/app/getMediaList";
    public static String getDeliveryList = BASE_URL + "api/app/getDeliveryList";
    public static String getIdentityInfo = BASE_URL + "api/app/getIdentityInfo";//获取身份信息
    public static String updateUserIdentity = BASE_URL + "api/app/updateUserIdentity";//上传身份认证
    public static String updateIdentityOn = BASE_URL + "api/app/updateIdentityOn";//修改身份认证
    public static String getBankList = BASE_URL + "api/app/getBankList";//加载银行卡列表数据
    public static String addBank = BASE_URL + "api/app/addBank";//添加银行卡
    public static String removeBank = BASE_URL + "api/app/removeBank";//删除银行卡
    public static String checkUserWechat = BASE_URL + "api/app/checkUserWechat";//判读是否绑定微信
    public static String checkUserInfo = BASE_URL + "api/app/checkUserInfo";//判读信息是否完善
    /**
     * The cash-withdrawal endpoints cover the fee rate, the request list, creating a request, the
     * count of withdrawals and the per-request detail.
     */
    public static String getCashService = BASE_URL+"api/app/getCashService";//获取现金提取费率
    public static String getUserCashRequest = BASE_URL+"api/app/getUserCashRequest";//获取现金提取列表
    public static String generateCashRequest = BASE_URL+"api/app/generateCashRequest";//生成现金提取请求
    public static String getUserBankChargeRequest = BASE_URL+"api/app/getUserBankChargeRequest";//获取现金转入列表
    public static String getCashOutCount = BASE_URL+"api/app/getCashOutCount";//获取现金提取次数
    public static String getUserAccountDetail = BASE_URL+"api/app/getUserAccountDetail";//获取我的账户明细
    public static String getUserCashDetail = BASE_URL+"api/app/getUserCashDetail";//获取现金提取明细
    public static String getMediaDetail = BASE_URL+"api/app/getMediaDetail";//获取稿件数量收益
    public static String getAndroidInfo = BASE_URL+"api/app/getAndroidInfo";//获取最新app链接
    public static String getDeliveryRadio = BASE_URL + "api/app/getDeliveryRadio";//获取充值比例
    /**
     * The Alipay pair creates a payment (appAliPay) and later queries its result (aliPaySearch);
     * appGoldAdd records a successful top-up.
     */
    public static String appAliPay = BASE_URL + "api/app/appAliPay";//App支付宝
    public static String aliPaySearch = BASE_URL + "api/app/aliPaySearch";//支付宝查询
    public static String appGoldAdd = BASE_URL + "api/app/appGoldAdd";//充值成功
    /**
     * The WeChat pay pair works the same way: appPrePay creates the order and getQueryPay checks
     * its status.
     */
    public static String appPrePay = BASE_URL + "api/app/appPrePay";//生成微信支付订单
    public static String getQueryPay = BASE_URL + "api/app/getQueryPay";//查询微信支付状态



}
