/*
 * Holds request URLs and local folder paths as one Kotlin object whose values are fixed once, when
 * the object is first accessed. The first init block picks the API host, the H5 host and the
 * versioned base from a System property or built-in defaults. The second init block then joins
 * paths onto those bases, so it relies on the first block having run. Most endpoints sit under the
 * /v4/ base, a few use /v3/ or /v5/ on the host, and H5 pages use hash routes. Several strings
 * carry %s slots to fill with String.format, or carry query strings that callers extend.
 */
package com.torverix.yungougou.bean

import android.os.Environment
import java.io.File

/**
 * As a Kotlin object it is created once per process, on first access to any member. Property
 * initializers and init blocks then run in source order, so every lateinit value below is assigned
 * before any caller can read it.
 */
object UrlBean {
    /**
     * token
     */
    lateinit var TOKEN: String
        /**
         * The private setter means only code inside this object can assign it, and the shown code
         * assigns only the empty string in the first init block.
         */
        private set

    /**
     * host
     */
    lateinit var HOST: String
        /**
         * Read by the second init block for the /v3/ and /v5/ URLs that bypass DOMAIN, so it must
         * be assigned before that block runs.
         */
        private set

    lateinit var H5HOST: String
        /**
         * Base for the hash-routed H5 page URLs built in the second init block, which append
         * "/#/pages/..." directly after it.
         */
        private set

    /**
     * 接口地址
     */
    lateinit var DOMAIN: String
        /**
         * Ends with a slash, which is why the paths joined onto it in the second init block start
         * without one.
         */
        private set

    /****************************下载图片必要路径****************************/
    val TEMP_DIR = Environment.getExternalStorageDirectory().toString() +
            File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "JthPic"
    /**
     * TEMP_DIR is this same Camera folder with a JthPic subfolder added. Both are plain vals
     * declared above the init blocks, so they are computed once at object creation and do not
     * follow later changes to external storage.
     */
    val SAVE_TEMP_DIR = Environment.getExternalStorageDirectory().toString() +
            File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"

    /**
     * 收藏列表
     */
    lateinit var COLLECTION_TAB: String
        private set

    /**
     * 历史记录列表
     */
    lateinit var HISTORY_RECODE: String
        /**
         * Resolves to the same URL as ADD_HISTORY, so editing one path leaves the other unchanged.
         */
        private set

    /**
     * 订单统计
     */
    lateinit var ORDER_REPORT: String
        private set

    /**
     * 优惠卷列表
     */
    lateinit var COUPON_TAB: String
        private set

    /**
     * 商品分类
     */
    lateinit var CAT_TAB: String
        private set

    /**
     * 订单列表
     */
    lateinit var MY_ORDER: String
        private set

    /**
     * 商品搜索
     */
    lateinit var SEARCH: String
        private set

    /**
     * 用户信息
     */
    lateinit var MINE_INFO: String
        private set

    lateinit var GOOD_GOODSTAB: String
        private set

    lateinit var JING_XUAN: String
        private set

    lateinit var GOODS_SHARE: String
        private set
    lateinit var NOVICE: String
        private set

    /**
     * 好友列表
     */
    lateinit var FANS_TAB: String
        private set


    /************************************启动页********************************************/
    /**
     * 登录注册
     */
    lateinit var LOGIN: String
        private set

    lateinit var BIND_PHONE: String
        private set

    /**
     * 发送验证码
     */
    lateinit var SEND_CODE: String
        private set

    /**
     * 重置密码
     */
    lateinit var FORGET_PASSWORD: String
        private set


    /**
     * 秒抢
     */
    lateinit var GRAB_IT_TAB: String
        private set

    /**
     * Already carries a query string once built, so any extra parameter added by a caller has to
     * start with & rather than ?.
     */
    lateinit var MESSAGE_TAB: String
        private set


    lateinit var KOULING: String
        private set

    /****************************************首页******************************************/

    lateinit var SUPER_CAT: String
        private set

    lateinit var INVITER_INFO: String
        private set
    lateinit var GET_INVITER_INFO: String
        private set
    lateinit var BIND_INVITER: String
        private set

    lateinit var BANNER: String
        private set

    lateinit var OUT_APP: String
        private set

    lateinit var MINE_INCOME: String
        private set

    lateinit var APPLY_WITHDRAWAL: String
        private set
    lateinit var UPDATE_ZFB: String
        private set
    lateinit var FLOWDETAIL: String
        private set
    lateinit var LEVEL: String
        private set
    lateinit var UP_LEVEL_MONEY: String
        private set
    lateinit var UP_LEVEL_CHENGZ: String
        private set
    lateinit var WECHAT_PAY: String
        private set

    lateinit var FEEDBACK: String
        private set

    lateinit var ADD_HISTORY: String
        private set


    lateinit var LEVEL_DETAIL: String
        private set

    lateinit var SUPER_IN: String
        private set

    lateinit var HOME_ZHUAN_TI: String
        private set

    lateinit var HOME_BANNER_DOWN: String
        private set
    lateinit var HOME_GUESS: String
        private set
    lateinit var HOME_CHILD_RANDOM: String
        private set
    lateinit var SIGN: String
        private set
    lateinit var START_IMG: String
        private set

    lateinit var HOME_DIALOG_IMG: String
        private set

    lateinit var IS_SIGN: String
        private set
    lateinit var CIRCLE_AD_IMG: String
        private set
    lateinit var GET_BROWSE_HISTORY: String
        private set


    /***********************店铺列表********************************/
    lateinit var SHOP_BANNER: String
        private set

    lateinit var SHOP_GRID_NINE: String
        private set

    lateinit var SHOP_LIST: String
        private set

    lateinit var SHOP_GOODS_COLLECTION: String
        private set
    lateinit var SHOP_APPLY_BOSS: String
        private set
    lateinit var UPLOAD_FILE: String
        private set
    lateinit var MINE_INFO_V3: String
        private set
    lateinit var ORDER_INFO: String
        private set
    lateinit var GOODS_DETAIL: String
        private set
    lateinit var WITHDRAWAL_LOG: String
        private set
    lateinit var TEAM_INFO: String
        private set

    lateinit var IMGDOMAIN_REG: String
        private set
    lateinit var TAOBAO_GOODS_DETAIL: String
        private set
    lateinit var MY_INCOMES_HISTORY: String
        private set

    lateinit var SUBMIT_ORDER: String
        private set
    lateinit var SUBMIT_WITHDRAWAL: String
        private set

    lateinit var WITHDRAWAL_STATUS: String
        private set
    lateinit var WITHDRAWALMIN_STATUS: String
        private set

    lateinit var ITEM_IMAGES_FROM_FX: String
        private set
    lateinit var ITEM_IMAGES_DETAILS: String
        private set
    lateinit var HOME_TWO_HOURS_HOT_SALES: String
        private set
    lateinit var HOME_NINE_NINE_FREE_SHIPPING: String
        private set
    lateinit var HOME_MOTHER_AND_BABY: String
        private set
    lateinit var HOME_EAT_PLACE: String
        private set
    lateinit var TB_TOKEN_SWAP: String
        private set
    lateinit var INVITE_TEMPLATE: String
        private set
    lateinit var HOME_DIY: String
        private set
    lateinit var COUPON_DETAIL: String
        private set
    lateinit var SIGN_INFO: String
        private set
    lateinit var PUNCH_CARD: String
        private set
    lateinit var USER_CHALLENGE: String
        private set
    lateinit var BROADCASTM: String
        private set
    lateinit var VIP_CENTER: String
        private set
    lateinit var NEW_USER_TUTRIAL: String
        private set
    lateinit var DARE_DETAIL: String
        private set
    lateinit var CHALLENGE_DETAIL: String
        private set
    lateinit var COMMON_QUESTION: String
        private set
    lateinit var DARE_RULE: String
        private set
    lateinit var FODDER: String
        private set
    lateinit var CUSTOM_INVITE_CODE: String
        private set
    lateinit var PEOPLE_NUM: String
        private set
    lateinit var CRAZYBUY_DATA: String
        private set
    lateinit var CRAZYBUY_DETAILDATA: String
        private set
    lateinit var COMMISSION_RATE: String
        private set
    lateinit var MARKET: String
        private set
    lateinit var JXSHARES: String
        private set
    lateinit var MARKETSHARES: String
        private set
    lateinit var FODDERSHARES: String
        private set
    lateinit var CHECK_UPDATE: String
        private set
    lateinit var GUESS: String
        private set
    lateinit var CIRCLE_COPY_COMMENT: String
        private set
    lateinit var GOLD_COIN: String
        private set

    /**
     * Must stay above the second init block: Kotlin runs init blocks in textual order, and reading
     * DOMAIN, HOST or H5HOST before they are assigned throws UninitializedPropertyAccessException.
     */
    init {
        // Always starts empty, because the private setter lets nothing outside this object assign
        // it.
        TOKEN = ""
        // The System property "yungougou.server" (e.g. http://127.0.0.1:8090, the local server
        // stand-in), when set, replaces HOST, H5HOST (as "<server>/h5") and the third-party hosts.
        HOST = System.getProperty("yungougou.server", "https://api.shop.example")
        // getProperty without a default yields null when the property is unset, so the safe call
        // skips the "/h5" suffix and the elvis supplies the built-in H5 host instead.
        H5HOST = System.getProperty("yungougou.server")?.plus("/h5") ?: "https://h5.shop.example"
        DOMAIN = "$HOST/v4/"

    }

    /**
     * Builds every endpoint from the bases set above, so its result changes whenever the System
     * property is set before this object is first touched.
     */
    init {
        COLLECTION_TAB = DOMAIN + "taoke/favourite"
        HISTORY_RECODE = DOMAIN + "taoke/history"
        ORDER_REPORT = DOMAIN + "taoke/chart/order"
        COUPON_TAB = DOMAIN + "taoke/coupon"
        CAT_TAB = DOMAIN + "taoke/category"
        MY_ORDER = DOMAIN + "taoke/order"
        // Built from HOST rather than DOMAIN, so it targets /v3/ while most neighbours target
        // /v4/.
        SEARCH = "$HOST/v3/taoke/search"

        MINE_INFO = DOMAIN + "user"
        GOOD_GOODSTAB = DOMAIN + "taoke/haohuo"
        JING_XUAN = DOMAIN + "taoke/jingxuan"
        GOODS_SHARE = DOMAIN + "taoke/qrcode/share"
        NOVICE = DOMAIN + "cms/article"
        FANS_TAB = DOMAIN + "user/friends"
        LOGIN = DOMAIN + "auth/login"

        BIND_PHONE = DOMAIN + "user/bind/mobile"

        SEND_CODE = DOMAIN + "sms"

        FORGET_PASSWORD = DOMAIN + "auth/password/reset"

        GRAB_IT_TAB = DOMAIN + "taoke/kuaiqiang"
        MESSAGE_TAB = DOMAIN + "system/notification?orderBy=id&sortedBy=desc"
        KOULING = DOMAIN + "taoke/taokouling"
        SUPER_CAT = DOMAIN + "taoke/category/super"
        INVITER_INFO = DOMAIN + "taoke/qrcode/invite"
        GET_INVITER_INFO = DOMAIN + "user/inviter"
        BIND_INVITER = DOMAIN + "user/bind/inviter"
        BANNER = DOMAIN + "image/banner"
        OUT_APP = DOMAIN + "admin/auth/logout"
        MINE_INCOME = DOMAIN + "taoke/chart/member"
        APPLY_WITHDRAWAL = DOMAIN + "user/withdraw"
        UPDATE_ZFB = DOMAIN + "user/bind/alipay"
        FLOWDETAIL = DOMAIN + "user/credit-log"
        // Carries a full filter and sort query, so callers can use it as-is or append with &.
        LEVEL = DOMAIN + "user/level?search=status:1;is_show:1&orderBy=level&sortedBy=desc&searchJoin=and"
        UP_LEVEL_MONEY = DOMAIN + "user/payment"
        UP_LEVEL_CHENGZ = DOMAIN + "user/upgrade"
        WECHAT_PAY = DOMAIN + "wechat/payment/app"
        FEEDBACK = DOMAIN + "system/feedback"

        // Same URL as HISTORY_RECODE. Renaming or moving this path does not affect that field.
        ADD_HISTORY = DOMAIN + "taoke/history"

        LEVEL_DETAIL = DOMAIN + "system/setting"

        SUPER_IN = DOMAIN + "taoke/entrance/category"

        // The whole filter and sort query is fixed here, so changing the ordering means editing
        // this string.
        HOME_ZHUAN_TI = DOMAIN + "taoke/diy/zhuanti?search=pid:0;status:1&searchJoin=and&sortedBy=desc&orderBy=sort"

        HOME_BANNER_DOWN = DOMAIN + "taoke/entrance"
        HOME_GUESS = DOMAIN + "taoke/guess"

        HOME_CHILD_RANDOM = DOMAIN + "taoke/random"

        SIGN = DOMAIN + "user/signin"

        // Shares the image/banner path with BANNER and only adds a fixed filter, so both hit the
        // same resource with different queries.
        START_IMG = DOMAIN + "image/banner?search=tag:login;status:1&searchJoin=and&orderBy=sort&sortedBy=desc"

        HOME_DIALOG_IMG = DOMAIN + "taoke/diy/ads?search=status:1&searchJoin=and"


        IS_SIGN = DOMAIN + "user/issign"


        CIRCLE_AD_IMG = DOMAIN + "image/banner?search=tag:quan;status:1"

        // Takes two %s slots in order, token then page. For example,
        // String.format(GET_BROWSE_HISTORY, "abc", 2) ends in "taoke/history?token=abc&page=2".
        GET_BROWSE_HISTORY = DOMAIN + "taoke/history?token=%s&page=%s"


        // Another filtered view of image/banner, like START_IMG and CIRCLE_AD_IMG.
        SHOP_BANNER = DOMAIN + "image/banner/?search=tag:dian;status:1"

        SHOP_GRID_NINE = DOMAIN + "taoke/dian/category"
        SHOP_LIST = DOMAIN + "taoke/dian"
        SHOP_GOODS_COLLECTION = DOMAIN + "shop/good"
        // Same URL as SHOP_LIST, so the two differ only in how callers use them.
        SHOP_APPLY_BOSS = DOMAIN + "taoke/dian"

        UPLOAD_FILE = DOMAIN + "image/file/upload"


        MINE_INFO_V3 = DOMAIN + "user/statistics"

        // Same URL as MY_ORDER.
        ORDER_INFO = DOMAIN + "taoke/order"

        // Same URL as COUPON_TAB. COUPON_DETAIL below points to a separate coupon/detail path.
        GOODS_DETAIL = DOMAIN + "taoke/coupon"
        WITHDRAWAL_LOG = DOMAIN + "user/withdrawLog"

        TEAM_INFO = DOMAIN + "user/group"

        // A regular expression matching an HTML img tag up to its closing angle bracket, not a
        // URL, so nothing here depends on DOMAIN or the System property.
        IMGDOMAIN_REG = "<img.*src=(.*?)[^>]*?>"


        /**
         * h5 商品详情
         */
        TAOBAO_GOODS_DETAIL = "https://h5.m.taobao.com/app/detail/fulldesc.html#!id=%s&sellerId=%s&ext=&fromMobile=1"

        // Same URL as ORDER_REPORT.
        MY_INCOMES_HISTORY = DOMAIN + "taoke/chart/order"

        SUBMIT_ORDER = DOMAIN + "taoke/order/submit"

        // Same URL as APPLY_WITHDRAWAL.
        SUBMIT_WITHDRAWAL = DOMAIN + "user/withdraw"

        WITHDRAWAL_STATUS = DOMAIN + "user/withdrawStatus"
        WITHDRAWALMIN_STATUS = DOMAIN + "user/withdrawMin"

        // The host here is fixed and ignores the System property, unlike ITEM_IMAGES_DETAILS just
        // below. It takes two %s slots, item id then shop type.
        ITEM_IMAGES_FROM_FX = "https://api.fenxianglife.com/njia/goods/detail?itemId=%s&shopType=%s"

        // When the property is set, this URL points at that server plus the same path, so the
        // override needs to serve /templates/pages/desc. The single %s takes the item id.
        ITEM_IMAGES_DETAILS = System.getProperty("yungougou.server", "https://mdetail.tmall.com") + "/templates/pages/desc?id=%s"

        // The only %s is the page number inside an already complete query string.
        HOME_TWO_HOURS_HOT_SALES = DOMAIN + "taoke/coupon?orderBy=id&page=%s&search=type:1;tag:2&searchJoin=and&sortedBy=desc"
        HOME_NINE_NINE_FREE_SHIPPING = DOMAIN + "taoke/coupon?max_price=9.9&orderBy=id&page=%s&search=type:1&searchJoin =and&sortedBy=desc"
        // Uses the /v3/ search path on HOST with the search keyword written literally into the
        // query, so changing the category means editing this string. The %s is the page.
        HOME_MOTHER_AND_BABY = "$HOST/v3/taoke/search?is_coupon=true&page=%s&q=母婴&searchtype=2&sort=1&type=1"
        // Identical to HOME_MOTHER_AND_BABY except for the q keyword.
        HOME_EAT_PLACE = "$HOST/v3/taoke/search?is_coupon=true&page=%s&q=零食&searchtype=2&sort=1&type=1"

        TB_TOKEN_SWAP = DOMAIN + "taoke/qrcode/kouling"

        /*****获取 邀请模版******/
        INVITE_TEMPLATE = DOMAIN + "taoke/qrcode/template"

        HOME_DIY = DOMAIN + "taoke/diy"

        // Distinct from GOODS_DETAIL, which uses the bare coupon path.
        COUPON_DETAIL = DOMAIN + "taoke/coupon/detail"

        /*****获取 签到信息******/
        SIGN_INFO = DOMAIN + "user/signinfo"

        /*****获取 天天打卡******/
        PUNCH_CARD = DOMAIN + "user/punch_card"

        /*****获取 新人成长******/
        USER_CHALLENGE = DOMAIN + "user/challenge"

        /*****获取 广播*******/
        BROADCASTM = DOMAIN + "taoke/broadcastm"

        /***********VIP中心*********/
        VIP_CENTER = H5HOST + "/#/pages/jiaUpgrade/index?token=%s"

        /***********新手教程*******/
        NEW_USER_TUTRIAL = System.getProperty("yungougou.server", "https://tutorial.example") + "/app/index.php?i=1&c=home&t=30&wxref=mp.weixin.qq.com"

        /******订单榜******/
        DARE_DETAIL = H5HOST + "/#/pages/rank/index?token=%s"

        /******挑战详情******/
        CHALLENGE_DETAIL = H5HOST + "/#/pages/challenge/index?token=%s"

        /*********常见问题********/
        COMMON_QUESTION = H5HOST + "/#/pages/ques/index"

        /********挑战规则*********/
        DARE_RULE = H5HOST + "/#/pages/challenge/index?token=%s"

        /********优质素材*********/
        FODDER = DOMAIN + "taoke/fodder"

        /********自定义邀请码*******/
        CUSTOM_INVITE_CODE = DOMAIN + "user/inviterCode"

        /*********查询人数**********/
        PEOPLE_NUM = DOMAIN + "system/people"
        /**抢购大厅接口*/
        CRAZYBUY_DATA = System.getProperty("yungougou.server", "http://demo.dataoke.com") + "/index.php";
        /**抢购大厅详情接口*/
        CRAZYBUY_DETAILDATA = System.getProperty("yungougou.server", "https://cloud.easytbk.com") + "/api/dtkDetail";
        /******提成率********/
        COMMISSION_RATE = DOMAIN + "user/commissionRate"

        /***********市场*************/
        MARKET = DOMAIN + "taoke/market"

        /***********分享接口*********/
        JXSHARES = DOMAIN + "taoke/jingxuan/shares"
        // Together with FODDERSHARES, these are /v4/ paths whose final segment is camelCase,
        // unlike the slash-separated JXSHARES above.
        MARKETSHARES = DOMAIN + "taoke/marketShare"
        FODDERSHARES = DOMAIN + "taoke/fodderShare"

        /***********版本更新**********/
        CHECK_UPDATE = DOMAIN + "system/version"

        /*************猜你喜欢列表*************/
        GUESS = DOMAIN + "taoke/guess"

        /**********圈复制评论************/
        CIRCLE_COPY_COMMENT = "$HOST/v5/taoke/copy/tkl"

        /**********金币商品************/
        GOLD_COIN = DOMAIN + "taoke/goldcoin"

    }
}
