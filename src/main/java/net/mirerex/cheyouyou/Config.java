/*
 * Holds the app's shared string and integer constants: server and page URLs, the action names that
 * select an operation on the request endpoint, the parameter names sent with each action, response
 * codes, paging and pull-direction modes, payment-mode codes and the key names used for locally
 * saved car and licence data. There are no methods and no mutable state. Many constants in
 * different groups carry the same string, so a key name alone does not show which feature sent it.
 * Because every member is a static final primitive or String, Java inlines the values into
 * referencing classes, so changing one needs those classes recompiled.
 */
package net.mirerex.cheyouyou;

/**
 * Only static constants live here, so callers read fields straight off the class and never need an
 * instance.
 */
public class Config {

    // 网络请求变量
    public static final String CHINA_PROVICE_URL = "http://api.carapp.example/data/wzcx.json";// 返回Json的URL
    /**
     * These two addresses, like the registration-agreement one below, point at HTML pages rather
     * than JSON data.
     */
    public static final String USUAL_QUESTIONS_URL = "http://api.carapp.example/api/help.html"; // 获取常见问题URL
    public static final String USER_PROTOCAL_URL = "http://api.carapp.example/api/reginfo.html"; //注册协议
    /**
     * Every ACTION_ value below is sent to this one endpoint under the KEY_ACTION parameter; the
     * action string, not the URL, picks the server-side operation.
     */
    public static final String SERVER_URL = "http://api.carapp.example/api/request.php";//服务器地址
    /**
     * From here on, each ACTION_ constant is a value for the "action" parameter, not a parameter
     * name itself.
     */
    public static final String ACTION_PAY = "payAction";	// 支付

    public static final String ACTION_ADDRESS = "myAddress";//收货地址	address	myAddress
    public static final String ACTION_YAO_HAO = "yaohaoCX";//摇号查询		yaohaoCX
    public static final String ACTION_VIOLATION_QUERY = "wzxc";		//违章查询	wzxc
    public static final String ACTION_UPLOAD_POLICY = "upPolicy";//上传保单	保险提醒	upPolicy			表单提交
    public static final String ACTION_OIL_CHARGE = "oilCharge"; //加油充值 充值接口 oilCharge
    public static final String ACTION_APPOINTMENT_SUBMIT_UPKEEPER = "submitUpKeeper";// 预约购买
    public static final String ACTION_APPOINTMENT_RECORD = "upKeeperRecord";// 预约记录
    public static final String ACTION_DISCOUT_RULE = "rule";//优惠规则		rule
    public static final String ACTION_APPOINT_MAINTAIN_SHOP = "shop";// 预约维修服务
    public static final String ACTION_BUY_MACHINE_OIL = "buyoil";// 购买机油
    public static final String ACTION_MACHINE_OIL_ORDER = "goodsOrder";// 机油订单下单
    public static final String ACTION_BRANDS = "brands";// 获取品牌
    public static final String ACTION_GOODS = "goods";// 获取机油商品
    public static final String ACTION_MY_UUB = "myUb";// 我的UUB
    public static final String ACTION_SHAKE_HANDS = "payTure";// 用户验证动作	用户验证动作		payTure
    public static final String ACTION_MY_INFO = "myInfo";// 获取个人信息
    public static final String ACTION_EDIT_USER_INFO = "editUser";// 编辑个人信息
    public static final String ACTION_MY_PURCHASE_RECORD = "myOrders";// 我的购买记录
    public static final String ACTION_SERVICE = "service";// 客户呼叫
    public static final String ACTION_REGISTER = "register";// 注册
    public static final String ACTION_GET_SMS = "sendSms";// 获取短信验证码
    public static final String ACTION_GET_CAR_MODEL = "car_model";// 车型列表获取 车辆车型查询 car_model
    public static final String ACTION_OIL_CAR_MANAGE = "oilManage"; // 加油卡管理
    /**
     * Holds the same string as ACTION_OIL_CHARGE, so a request built with either constant names
     * one and the same server action.
     */
    public static final String ACTION_GASOLINE_ORDER = "oilCharge"; // 加油下单接口
    public static final String ACTION_MY_REMEMBER = "member"; // 我的提醒
    public static final String ACTION_CARCHECK_REMAIND = "carVerify"; // 车辆年检提醒
    public static final String ACTION_INSURANCE_REMAIND = "safeDate"; // 车险提醒
    public static final String ACTION_LICENSE_REMAIND = "licenseDate"; // 行驶证/驾驶证提醒
    public static final String ACTION_MAINTAIN_REMIND = "keepDate"; // 保养提醒
    public static final String ACTION_UPDATE_VERSION = "verUpgrade"; // 更新版本
    public static final String ACTION_UPLOAD_IMAGE = "uploadimage"; // 上传图片
    public static final String ACTION_SCAN_TOPAY = "payment"; // 用户扫码跳转接口
    public static final String ACTION_SLOGAN = "appSigns"; // APP口号
    public static final String ACTION_HOME_PAGE = "homePage"; //首页
    public static final String ACTION_SET_CAR_TYPE = "checkcartype";//查询车辆类型
    public static final String ACTION_MY_COUPONS = "myCoupons";//我的优惠券
    public static final String ACTION_MY_COUPONS_ORDER = "couponsOrders";//优惠下单

    //网络请求公共变量
    public static final String TOKEN = "token";
    /**
     * These two are field names, not flag values; they name where the request and the response say
     * whether their content is encrypted.
     */
    public static final String KEY_IS_REQ_ENCRYPT = "param_encry";// 请求加密字段名
    public static final String KEY_IS_RESP_ENCRYPT = "return_encry"; // 响应加密字段名
    /**
     * KEY_ACTION ("action") picks the operation and KEY_ACTION_TYPE ("actions") picks the list,
     * add, edit or del sub-step within it; they differ by one letter, so mixing them up sends the
     * value under the wrong name.
     */
    public static final String KEY_ACTION = "action";//请求的动作
    public static final String KEY_ACTION_TYPE = "actions";
    public static final String KEY_ACTION_TYPE_LIST = "list"; // 获取列表
    public static final String KEY_ACTION_TYPE_ADD = "add"; // 增加列表项
    public static final String KEY_ACTION_TYPE_EDIT = "edit"; // 编辑列表项
    public static final String KEY_ACTION_TYPE_DELETE = "del"; // 删除列表项
    /**
     * The same "page_num" and "page_size" strings are declared again under the coupon,
     * machine-oil, appointment-record and purchase-record groups, so each of those constants
     * yields exactly these keys.
     */
    public static final String KEY_PAGE_NUM = "page_num"; // 获取的页码
    public static final String KEY_PAGE_SIZE = "page_size"; // 每页的大小
    public static final String KEY_CURRENT_LATITUDE = "current_latitude";
    public static final String KEY_CURRENT_LONGITUDE = "current_longitude";
    public static final String KEY_LAT = "lat"; // 纬度
    public static final String KEY_LNG = "lng"; // 经度
    public static final String KEY_HASE_CODE = "hash_code";


    /** 返回码**/
    public static final String KEY_MESSAGE = "message";

    // 返回码
    public static final int RESPONSE_CODE_SUCCESS = 200; // 请求成功
    /**
     * Response codes are ints compared against the server's returned code; 200 is the only value
     * named as success here.
     */
    public static final int RESPONSE_CODE_TOKEN_OUT_OF_DATE = 417;


    /** 请求响应参数 **/
    public static final int REQUEST_TYPE_REFRESH = 0; // 刷新
    /**
     * REQUEST_TYPE_ values form one scale (0 refresh, 1 load more) and PULL_ values another (1 up,
     * 2 down), so the equal value 1 in both does not make them interchangeable.
     */
    public static final int REQUEST_TYPE_LOAD = 1; // 加载更多
    public static final int PULL_UP = 1; // 上拉
    public static final int PULL_DOWN = 2; // 下拉

    public static final String KEY_CALL_BACK = "callBackUrl";// 回调URL

    /** 支付 **/
    public static final String Ali_Pay =  "1";
    /**
     * Payment modes are sent as the strings "1" and "2", not ints, matching the codes listed on
     * KEY_PAY_MODE.
     */
    public static final String YinLian_Pay = "2";
    public static final String KEY_PAY_SELLER = "seller";// 卖家
    public static final String KEY_PAY_PARTNER = "partner";// 商战单号
    public static final String KEY_PAY_PRIVATEKEY = "privateKey";// 商店密钥
    /**
     * "paymode" and the "paytype" key on the order below are separate parameter names, though both
     * take 1/2 payment codes.
     */
    public static final String KEY_PAY_MODE = "paymode";// 1:支付宝,
    // 2:银联支付

    public static final String KEY_ORDER_PAY_TYPE = "paytype";// 支付方式	1:支付宝,2:银行卡	paytype
    public static final String KEY_ORDER_NUMBER = "orderid";// 商家订单号
    public static final String KEY_ORDER_PRICE = "price";// 订单金额
    public static final String KEY_ORDER_BANK_TN = "banktn";  // 银联支付必须项

    /** 优惠券 **/
    public static final String KEY_COUPONS_UUB = "uub";  //车主资金
    /**
     * "addressId" is also KEY_MACHINE_OIL_ADDRESS_ID, and "uub" above matches KEY_USER_UUB and
     * KEY_GASOLINE_UUB, so coupon, oil and gasoline requests share these names.
     */
    public static final String KEY_COUPONS_ADDRESS_ID = "addressId";
    public static final String KEY_COUPONS_ID = "cId";
    public static final String KEY_COUPONS_PAGE_NUM = "page_num";
    public static final String KEY_COUPONS_PAGE_SIZE = "page_size";

    /** 桌面小部件 **/
    public static final String KEY_CURRENT_CITY = "current_city";
    public static final String KEY_CURRENT_TEMPERATURE = "current_temperature";
    /**
     * "city" is also the value of KEY_UPKEEPER_CITY and KEY_PECCANCYQUERY_CITY.
     */
    public static final String KEY_HOMEPAGE_CITY = "city";

    /** 搜索门店 **/
    public static final String KEY_APPOINTMENT_SHOP_ID = "user_id";
    public static final String KEY_UPKEEPER_CITY = "city";

    /** 摇号查询 **/
    public static final String KEY_YAO_HAO_TYPE = "type";
    /**
     * "type" is reused by KEY_YAO_HAO_TYPE, KEY_CAR_TYPE, KEY_MACHINE_OIL_TYPE,
     * KEY_DRIVINGLICENSE_TYPE and KEY_UUB_TYPE, so its meaning depends on the action sent beside
     * it.
     */
    public static final String KEY_YAO_HAO_CODE = "code";

    /** 购买机油 **/
    public static final String KEY_BUY_MACHINE_OIL_CAR_ID = "car_type";
    public static final String KEY_BUY_MACHINE_OIL_PAGE_NUM = "page_num";
    public static final String KEY_BUY_MACHINE_OIL_PAGE_SIZE = "page_size";

    /** 车辆类型 **/
    public static final String KEY_CAR_TYPE = "type";
    public static final String KEY_CAR_TYPE_ID = "cartype";

    /**
     * The login and register phone and code keys hold identical strings ("mobilenum",
     * "vertifycode"), so both requests send the same parameter names.
     */
    public static final String KEY_LOGIN_PHONE_NUMBER = "mobilenum";
    public static final String KEY_LOGIN_VERIFY_CODE = "vertifycode";

    public static final String KEY_REGISTER_PHONE_NUMBER = "mobilenum";
    public static final String KEY_REGISTER_VERIFY_CODE = "vertifycode";
    public static final String KEY_REGISTER_INVITE_CODE = "invitecode";

    /**
     * The SMS request names the phone "mobile", not "mobilenum" as login and register do, so these
     * constants cannot stand in for each other.
     */
    public static final String KEY_GET_SMS_PHONE = "mobile";

    /** 用户端APP版本 **/
    public static final String KEY_UPDATE_TYPE = "vertype";
    /**
     * These are the values sent under KEY_UPDATE_TYPE ("vertype") to pick which version record is
     * checked, while "vernum" is a separate key.
     */
    public static final String UPDATE_TYPE_U= "u_ver";
    public static final String UPDATE_TYPE_S= "s_ver";
    public static final String UPDATE_TYPE_VERSION= "vernum";

    /** 用户证件信息 **/
    public static final String KEY_bxtx_PAY_CAR = "USER_PAY_CAR"; // 用户车牌号码
    /**
     * The upper-case keys from here down name saved user entries rather than request parameters,
     * which all use lower case.
     */
    public static final String KEY_bxtx_LAST_INSURANCE = "USER_LAST_INSURANCE"; // 用户最后保险

    /**
     * KEY_bxtx_PAY_CAR, KEY_bytx_PAY_CAR and KEY_cstx_PAY_CAR all hold "USER_PAY_CAR", so within
     * one store they read and write a single shared entry, and a write through one is what the
     * others read.
     */
    public static final String KEY_bytx_PAY_CAR = "USER_PAY_CAR"; // 用户车牌号码
    public static final String KEY_bytx_LAST_KM = "USER_LAST_KM"; // 用户最后保养公里数
    public static final String KEY_bytx_LAST_KEEP = "USER_LAST_KEEP"; // 用户最后保养时间

    public static final String KEY_cstx_PAY_CAR = "USER_PAY_CAR"; // 用户车牌号码
    public static final String KEY_cstx_CAR_TYPE = "USER_CAR_TYPE"; // 用户车辆类型

    public static final String KEY_jztx_FIRST_CARD = "USER_FIRST_CARD"; // 用户初次领证日期
    public static final String KEY_jztx_LICENSE = "USER_LICENSE"; // 用户驾驶证号码

    /** 违章查询保存的车辆与城市信息 **/
    public static final String KEY_wzcx_CAR_NUM = "USER_CAR_NUM";
    /**
     * Saved entries can be found again only by their exact string, so changing any value in this
     * group leaves data saved under the old string out of reach of the constant.
     */
    public static final String KEY_wzcx_CITY_ID = "USER_CITY_ID";
    public static final String KEY_wzcx_CITY_NAME = "CITY_NAME";
    public static final String KEY_wzcx_EGN_LEN = "EGN_LEN";
    public static final String KEY_wzcx_ENGINE = "USER_ENGINE";
    public static final String KEY_wzcx_FRAME = "USER_FRAME";
    public static final String KEY_wzcx_FRM_LEN = "FRM_LEN";
    public static final String KEY_wzcx_IS_AGN = "IS_AGN";
    public static final String KEY_wzcx_IS_FRM = "IS_FRM";
    public static final String KEY_wzcx_O_NAME = "O_NAME";
    public static final String KEY_wzcx_PROVINCE_ID = "USER_PROVINCE_ID";
    public static final String KEY_wzcx_REGION_NAME = "REGION_NAME";
    public static final String KEY_wzcx_SHORT_NAME = "SHORT_NAME";

    /** 编辑用户信息**/
    public static final String KEY_EDIT_USER = "editUser";
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_AGE = "age";
    public static final String KEY_USER_PHOTO = "photo";
    public static final String KEY_USER_CAR_BRAND = "car_brand";
    /**
     * "car_model" here is a parameter name, while the same text in ACTION_GET_CAR_MODEL is an
     * action value; they share a string, not a role.
     */
    public static final String KEY_USER_CAR_MODE_NAME = "car_model";
    public static final String KEY_USER_CAR_PAILIANG = "car_pailiang";
    public static final String KEY_USER_CAR_PURCHASE_DATE = "buy_car_date";
    public static final String KEY_USER_CAR_MODE_ID = "car_model_id";
    public static final String KEY_USER_CAR_NUMBER = "car_num";
    public static final String KEY_USER_INVITE_CODE = "invit_code";
    public static final String KEY_USER_SAVE = "save_money";
    public static final String KEY_USER_CONSUME = "money";
    public static final String KEY_USER_COUPONS = "coupans";
    public static final String KEY_USER_UUB = "uub";
    public static final String KEY_USER_GENDER = "gender";
    public static final String KEY_USER_MOBILE = "mobile";
    /**
     * "num" is also KEY_MACHINE_OIL_NUM, where it carries an item count, not a card number.
     */
    public static final String KEY_USER_OIL_CARD_NUMBER = "num";
    public static final String KEY_USER_OIL_CARD_ID = "num_id";

    /** 预约记录 **/
    public static final String KEY_APPOINTMENT_RECORD_PAGE_NUMBER = "page_num";
    public static final String KEY_APPOINTMENT_RECORD_PAGE_SIZE = "page_size";
    public static final String KEY_APPOINTMENT_USER_NAME = "name";
    public static final String KEY_APPOINTMENT_CAR_ID = "carId";
    public static final String KEY_APPOINTMENT_ARRIVE_TIME = "arrviceTime";
    public static final String KEY_APPOINTMENT_MILES = "km";
    public static final String KEY_APPOINTMENT_PHONE = "phone";
    public static final String KEY_APPOINTMENT_UPKEEP_STATUS = "upKeepStatus";
    public static final String KEY_APPOINTMENT_RECORD_STATUS = "status";
    /**
     * Appointment requests name the plate "carnum", as the traffic-violation query does, while the
     * user profile names it "car_num".
     */
    public static final String KEY_APPOINTMENT_CAR_NUMBER = "carnum";

    /** 购买记录 **/
    public static final String KEY_PURCHASE_RECORD_COST_TYPE = "cost_type"; // 购买记录类型	cost_type
    public static final String KEY_PURCHASE_RECORD_PAGE_NUM = "page_num"; //页码  page_num
    public static final String KEY_PURCHASE_RECORD_PAGE_SIZE = "page_size"; // 页码大小
    /**
     * Record types go out as the strings "1" for gasoline and "2" for machine oil under
     * KEY_PURCHASE_RECORD_COST_TYPE.
     */
    public static final String PURCHASE_RECORD_COST_TYPE_MACHINE_OIL = "2"; // 传2：购买机油
    public static final String PURCHASE_RECORD_COST_TYPE_GASOLINE = "1"; // 传1：购买汽油

    /** 用户反馈 **/
    public static final String KEY_FEED_BACK_CONTENT = "content";

    /** 用户地址 **/
    public static final String KEY_ADDRESS_ADDRESS = "address"; // 地址	address
    public static final String KEY_ADDRESS_PHONE = "phone"; // 联系方式	phone
    public static final String KEY_ADDRESS_NAME = "name"; // 联系人	name
    public static final String KEY_ADDRESS_IS_DEFAULT = "is_default"; // 设为默认地址
    /**
     * Address requests identify the address by "ids", whereas coupon and machine-oil orders send
     * it as "addressId".
     */
    public static final String KEY_ADDRESS_ID = "ids"; //  地址id  ids

    /** 购物车 **/
    public static final String KEY_MACHINE_OIL_LIST = "goodslist"; // 商品列表
    public static final String KEY_MACHINE_OIL_NUM = "num"; // 数量
    public static final String KEY_MACHINE_OIL_PRICE = "price"; // 价格
    /**
     * "price" here is also KEY_ORDER_PRICE and KEY_SCAN_price, so order, cart and scan payments
     * send the amount under one name.
     */
    public static final String KEY_MACHINE_OIL_TOTAL = "total";  // 商品总价	total
    public static final String KEY_MACHINE_OIL_ADDRESS_ID = "addressId";  // 地址id	addressId
    public static final String KEY_MACHINE_OIL_ID = "id";  // 商品id
    public static final String KEY_MACHINE_OIL_TYPE = "type";

    /** 加油卡 **/
    public static final String KEY_OIL_CARD_NUM = "carNum"; // 卡号
    public static final String KEY_OIL_CARD_ID = "oId"; // 卡号ID
    public static final String KEY_OIL_CARD_ACTIONS = "actions";
    public static final String KEY_OIL_CARD_ACTIONS_LIST = "list"; // 获取列表
    public static final String KEY_OIL_CARD_ACTIONS_ADD = "add"; // 添加加油卡
    /**
     * For oil cards the generic "edit" sub-action is the one that sets the default card, sent
     * under "actions" like the other three.
     */
    public static final String KEY_OIL_CARD_ACTIONS_DEFAULT = "edit"; // 设为默认加油卡
    public static final String KEY_OIL_CARD_ACTIONS_DELETE = "del"; // 删除加油卡

    /** 加油 **/
    public static final String KEY_GASOLINE_UUB = "uub"; // 车主资金	uub
    public static final String KEY_GASOLINE_OIL_CARD_ID = "carId"; // 加油卡id
    public static final String KEY_GASOLINE_MONTHLY = "monthly"; // 是否包月	monthly
    public static final String KEY_GASOLINE_MONEY = "mongey";
    /**
     * Holds the same "paytype" name as KEY_ORDER_PAY_TYPE, so gasoline orders send the payment
     * method just as other orders do.
     */
    public static final String KEY_GASOLINE_PAY_TYPE = "paytype";
    public static final String KEY_GASOLINE_DISCOUNT_RULE_ID = "rId"; // 优惠规则id

    /** 车辆检年提醒 **/
    public static final String KEY_CARREMIND_MESSAGE = "message"; // 车辆年检内容

    /** 保养提醒 **/
    public static final String KEY_MAINTAINREMIND_TOKEN = "token";
    public static final String KEY_MAINTAINREMIND_DATE = "date"; // 保养提醒日期
    public static final String KEY_MAINTAINREMIND_MESSAGE = "message"; // 保养提醒内容
    public static final String KEY_MAINTAINREMIND_KEEPKM = "keep_km"; // 上次保养公里数
    public static final String KEY_MAINTAINREMIND_KEEPDATE = "keep_date"; // 上次保养日期

    /** 行驶证/驾驶证提醒 **/
    public static final String KEY_DRIVINGLICENSE_TYPE = "type"; // 证件类型
    /**
     * "date" is shared by the maintenance, licence and new-car-purchase reminder groups, and
     * "message" by the car-check, licence, maintenance and violation groups along with
     * KEY_MESSAGE.
     */
    public static final String KEY_DRIVINGLICENSE_DATE = "date"; // 提醒日期
    public static final String KEY_DRIVINGLICENSE_MESSAGE = "message"; // 提醒内容
    public static final String KEY_DRIVINGLICENSE_TOKEN = "token";

    /** 赠油 **/
    public static final String KEY_LARGESS_OIL_SAVE = "save";  // 节省金额
    public static final String KEY_LARGESS_OIL_SUM = "sum";  // 累计优惠金额
    public static final String KEY_LARGESS_OIL_TOKEN = "token";
    public static final String KEY_LARGESS_OIL_CAR_NUM = "car";

    /** 新车购置提醒 **/
    public static final String KEY_BUY_CAR_DATE = "date"; // 提醒日期

    /** 新车购置提醒 **/
    public static final String KEY_BUY_DATE = "date"; // 提醒日期

    /** 保险提醒 **/
    public static final String KEY_INSURED_DATE = "insured_date"; // 上次保险日期

    /** 购保单 **/
    public static final String KEY_POLICY_URL = "policy_url"; // 上传保单URL

    /** 违章查询 **/
    public static final String KEY_PECCANCYQUERY_CITY = "city"; // 城市id
    /**
     * The violation query sends city, plate, "bnum" and "enum" as four separate parameters.
     */
    public static final String KEY_PECCANCYQUERY_CARNUM = "carnum"; // 车牌号
    public static final String KEY_PECCANCYQUERY_BNUM = "bnum"; // 车辆类型
    public static final String KEY_PECCANCYQUERY_ENUM = "enum"; // 车辆引擎
    public static final String KEY_PECCANCYQUERY_MESSAGE = "message";

    /**扫码跳转支付接口**/
    public static final String KEY_SCAN_PROJECT = "project";
    public static final String KEY_SCAN_price = "price";

    /**更换头像 **/
    public static final String KEY_HEAD_URL = "head_url";
    public static final String KEY_PHOTO = "photo";
    /**
     * "photo" in KEY_PHOTO equals KEY_USER_PHOTO, so an avatar change and a profile edit send the
     * image under the same name.
     */
    public static final String KEY_MCH_ID = "mch_id";

    /** 请求类型 **/
    public static final String KEY_UUB_TYPE = "type";  // UUB类型
}
