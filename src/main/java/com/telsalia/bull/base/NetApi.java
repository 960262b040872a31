/*
 * Table of server endpoint URLs kept as constants, grouped by feature. Most are the base HOST plus
 * a path. A few spell the same host out in full, and some point at other hosts altogether. Because
 * these are constant String expressions, Java inlines them into every class that reads them, so
 * after a change those classes must be recompiled too.
 */
package com.telsalia.bull.base;

public class NetApi {

    // 接口地址
    public static final String HOST = "http://api.service.example/";
    public static final String HOST_OSS = "http://files.service.example/";

    // 基本信息
    public static final String BASE_HOME = HOST + "member/common/home";
    /**
     * The common endpoints sit under member/common, while the file list, upload and delete calls
     * sit under member/user.
     */
    public static final String BASE_SERVICE = HOST + "member/common/customerService";
    public static final String BASE_NOTICE = HOST + "member/common/notice";
    public static final String BASE_VERSION = HOST + "member/common/setting";
    public static final String BASE_FILE_LIST = HOST + "member/user/getFilePage";
    public static final String BASE_FILE_UPLOAD = HOST + "member/user/upload";
    public static final String BASE_FILE_DELETE = HOST + "member/user/delFile";

    // 用户功能
    public static final String USER_REGISTER = HOST + "member/login/register";
    /**
     * Phone and WeChat login are separate paths, and registration above shares the same
     * member/login prefix.
     */
    public static final String USER_LOGIN_PHONE = HOST + "member/login/login";
    public static final String USER_LOGIN_WECHAT = HOST + "member/login/wechat";
    /**
     * The two SMS endpoints serve different flows under different prefixes: one for binding a
     * phone, one for changing the password.
     */
    public static final String SMS_FOR_BIND = HOST + "member/user/sendIsPhone";
    public static final String SMS_FOR_PASS = HOST + "member/sms/editPassword";
    public static final String USER_PASSWORD = HOST + "member/login/resetPassword";
    public static final String USER_BIND_PHONE = HOST + "member/user/isPhone";
    public static final String USER_BIND_WECHAT = HOST + "member/user/bindWechat";
    public static final String USER_BIND_ALIPAY = HOST + "member/user/bindAlipay";
    public static final String USER_BIND_CARD = HOST + "member/user/bindIdentity";
    public static final String USER_INFO = HOST + "member/user/getNewUser";
    public static final String USER_INFO_EDIT = HOST + "member/user/edit";
    public static final String USER_INFO_OTHER = HOST + "member/common/getOtherUser";
    /**
     * Ends with "&uid=", so a caller appends the user id, as in USER_AVATAR + "42".
     */
    public static final String USER_AVATAR = HOST + "member/common/getFace&uid=";
    public static final String USER_CRIME_LIST = HOST + "member/common/blacklist";
    public static final String USER_CRIME_SEARCH = HOST + "member/common/blacksearch";

    /**
     * Follow and cancel change state, while the two Page paths list followings and fans.
     */
    public static final String USER_FOLLOW_ADD = HOST + "member/user/follow";
    public static final String USER_FOLLOW_DEL = HOST + "member/user/cancelFollow";
    public static final String USER_FOLLOW_LIST = HOST + "member/user/followPage";
    public static final String USER_FANS_LIST = HOST + "member/user/fansPage";

    // 账户信息
    public static final String ACCOUNT_INFO = HOST + "member/account/index";
    /**
     * Most account endpoints share the member/account prefix; ACCOUNT_CREDIT_GROUP is the
     * exception and comes from member/common.
     */
    public static final String ACCOUNT_DETAIL = HOST + "member/account/logPage";
    public static final String ACCOUNT_RECHARGE_LOGS = HOST + "member/account/balanceOrderPage";
    public static final String ACCOUNT_EXTRACT_LOGS = HOST + "member/account/cashOrderPage";
    public static final String ACCOUNT_CREDIT_LOGS = HOST + "member/account/creditLogPage";
    public static final String ACCOUNT_CREDIT_GROUP = HOST + "member/common/userGroupAll";
    public static final String ACCOUNT_ORDER = HOST + "member/account/placeBalance";
    public static final String ACCOUNT_ISPAY = HOST + "member/account/isPay";
    public static final String ACCOUNT_REPAY = HOST + "member/account/pay";
    public static final String ACCOUNT_EXTRACT_APPLY = HOST + "member/account/applyCash";
    /**
     * This path has an admin counterpart, ADMIN_EXTRACT_APPLY_PAY, which uses a different path
     * under admin/api.cash.
     */
    public static final String ACCOUNT_EXTRACT_APPLY_PAY = HOST + "member/account/cashAgain";
    public static final String ACCOUNT_EXTRACT_CANCEL = HOST + "member/account/cancelCash";
    public static final String ACCOUNT_TRANSFER = HOST + "member/account/convert";
    public static final String ACCOUNT_REFRESH_BUY = HOST + "member/account/buyRefresh";

    // 红包功能
    public static final String PACKET_LIST = HOST + "member/red/pageList";
    /**
     * All red packet endpoints share the member/red prefix.
     */
    public static final String PACKET_OPEN = HOST + "member/red/receive";
    public static final String PACKET_INFO = HOST + "member/red/info";
    public static final String PACKET_SETTING = HOST + "member/red/handOutSetting";
    public static final String PACKET_POST = HOST + "member/red/handOut";

    // 发布任务
    public static final String TASK_POST = HOST + "member/union/addTask";
    /**
     * Task endpoints span several prefixes: member/union for posting and changing tasks,
     * member/task for the refresh list and edit, and member/common plus member/ad for bidding.
     */
    public static final String TASK_POST_EXTRACT = HOST + "member/union/addTaskCash";
    public static final String TASK_CLOSE = HOST + "member/union/taskRemove";
    public static final String TASK_AUDIT_ACTION = HOST + "member/union/taskExamine";
    public static final String TASK_REFRESH_LIST = HOST + "member/task/refreshList";
    public static final String TASK_REFRESH_EDIT = HOST + "member/task/editRefresh";
    public static final String TASK_REFRESH_PAY = HOST + "member/union/taskRefresh";
    public static final String TASK_ADD_REWARD = HOST + "member/union/addTaskReward";
    public static final String TASK_ADD_NUMBER = HOST + "member/union/addTaskQuota";
    public static final String TASK_BID_LIST = HOST + "member/common/bid";
    public static final String TASK_BID_ACTION = HOST + "member/ad/bidding";
    public static final String TASK_BID_CHANGE = HOST + "member/ad/edit";
    public static final String TASK_BID_SETTING = HOST + "member/common/bidSetting";
    public static final String TASK_BID_LOGS = HOST + "member/ad/logPage";

    // 用户等级
    public static final String VIP_ALL = HOST + "member/level/all";
    public static final String VIP_BUY = HOST + "member/level/buy";

    // 每日任务
    public static final String DAY_TASK_LIST = HOST + "member/activity/list";
    public static final String DAY_TASK_DRAW = HOST + "member/activity/drawReward";

    // 签到信息
    public static final String SIGN_ACTION = HOST + "member/user/signDay";
    /**
     * SIGN_ACTION, SIGN_INFO and SIGN_SIMPLE are three distinct paths under member/user, so each
     * caller must pick the one its server action expects.
     */
    public static final String SIGN_INFO = HOST + "member/user/getSignDay";
    public static final String SIGN_SIMPLE = HOST + "member/user/sign";

    // 排行数据
    public static final String SHARE_RANK = HOST + "member/user/rank";

    // 奖励金
    public static final String BONUS_INFO = HOST + "member/user/getBonus";
    public static final String BONUS_OUTPUT = HOST + "member/user/bonus";

    // 邀请功能
    public static final String SHARE_INFO = HOST + "member/share/index";
    /**
     * All invitation endpoints share the member/share prefix.
     */
    public static final String SHARE_LIST = HOST + "member/share/pageList";
    public static final String SHARE_SEARCH = HOST + "member/share/search";
    public static final String SHARE_MASTER = HOST + "member/share/referrer";
    public static final String SHARE_BIND = HOST + "member/share/bind";

    // 卡密功能
    public static final String CARD_LIST = HOST + "member/redeemCode/hallPageList";
    /**
     * Every card endpoint shares the member/redeemCode prefix, with the hall list and the user's
     * own list as separate paths.
     */
    public static final String CARD_MINE = HOST + "member/redeemCode/userPageList";
    public static final String CARD_USE = HOST + "member/redeemCode/use";
    public static final String CARD_BUY = HOST + "member/redeemCode/buy";
    public static final String CARD_GIFT = HOST + "member/redeemCode/gift";
    public static final String CARD_TRANSFER = HOST + "member/redeemCode/give";

    // 浏览功能
    public static final String BROWSE_LIST = HOST + "member/browse/pageList";
    public static final String BROWSE_MINE = HOST + "member/browse/myPageList";
    public static final String BROWSE_POST = HOST + "member/browse/add";
    /**
     * BROWSE_EDIT and BROWSE_DELETE use a plugin.php query-string form under HOST instead of the
     * member/browse route the other browse endpoints use, so the two forms must be kept apart when
     * these constants are edited.
     */
    public static final String BROWSE_EDIT= HOST + "plugin.php?id=yz_browse:index&ac=edit";
    public static final String BROWSE_DELETE = HOST + "plugin.php?id=yz_browse:index&ac=delete";
    public static final String BROWSE_SETTING = HOST + "member/browse/addSetting";
    public static final String BROWSE_LOGS = HOST + "member/browse/addLog";
    public static final String BROWSE_REWARD = HOST + "member/browse/reward";

    // 跳转功能
    public static final String FOOD_ACTIVITY = HOST + "member/rebate/getTakeawayAll";
    /**
     * The two food activity paths go through HOST, while the goods type and list endpoints below
     * name a separate partner host directly and do not follow HOST.
     */
    public static final String FOOD_ACTIVITY_URL = HOST + "member/rebate/getReferralLink";
    public static final String FOOD_GOODS_TYPE = "http://food.partner.example/common/getElmGoodsCate";
    public static final String FOOD_GOODS_LIST = "http://food.partner.example/common/getElmGoodsPageList";



    /**
     * Written out in full instead of being built from HOST, so a change to HOST must be repeated
     * here by hand. The same applies to ADMIN_LOGIN below and to the host prefix used in
     * Jump.browser.
     */
    public static final String WECHAT_TOKEN = "http://api.service.example/member/login/getWechatAccessToken";
    /**
     * WeChat's public user-info endpoint; it ends in "?" so the caller appends the query
     * parameters.
     */
    public static final String WECHAT_INFO = "https://api.weixin.qq.com/sns/userinfo?";


    // 管理后台接口
    public static final String ADMIN_LOGIN = "http://api.service.example/admin/api.login/login";
    /**
     * ADMIN_LOGIN above is a full literal, while the remaining admin endpoints are built from HOST
     * under admin/api paths.
     */
    public static final String ADMIN_EXTRACT_LOGS = HOST + "admin/api.cash/page";
    public static final String ADMIN_RECHARGE_LOGS = HOST + "admin/api.cash/rechargePage";
    public static final String ADMIN_ACCOUNT_DETAIL = HOST + "admin/api.cash/accountPage";
    public static final String ADMIN_EXTRACT_EXAMINE = HOST + "admin/api.cash/examine";
    public static final String ADMIN_EXTRACT_APPLY_PAY = HOST + "admin/api.cash/repayment";
    /**
     * ADMIN_WORD reads questions through member/common, while adding and deleting them go through
     * admin/api.question.
     */
    public static final String ADMIN_WORD = HOST + "member/common/getQuestionPage";
    public static final String ADMIN_WORD_ADD = HOST + "admin/api.question/add";
    public static final String ADMIN_WORD_DEL = HOST + "admin/api.question/del";

}
