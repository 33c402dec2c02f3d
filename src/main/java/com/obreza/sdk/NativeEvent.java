/*
 * Names every message exchanged between the script side and native code, each carrying the string
 * sent over the channel. GeneralSDK uses these strings, through toString, both as EventDispatcher
 * subscription keys and as payloads for sendEventToNative. Constants are grouped by direction:
 * requests from script to native, native notifications to script, and result callbacks from
 * account, ad and utility features.
 */
package com.obreza.sdk;

public enum NativeEvent {
    //js侧调用到原生侧，或单向功能通知型
    LOAD_COMPLETE("LOAD_COMPLETE"), //加载完成, 进入游戏
    SHARE_CONTENT("SHARE_CONTENT"), //分享文字
    JUMP_TO_UPDATE("JUMP_TO_UPDATE"), //js侧请求跳转到商店地址进行更新。
    RESTART_APPLICATION("RESTART_APPLICATION"), //js侧请求重启app
    OPEN_STORE_OR_APP_URL("OPEN_STORE_OR_APP_URL"), //打开第三方app。目前与JUMP_TO_UPDATE方式一致
    QUICK_SCORE_APP("QUICK_SCORE_APP"), //快速给应用评分

    /*----------------账号SDK内部事件-------------------*/
    LOGIN("LOGIN"),
    LOGOUT("LOGOUT"),
    AUTHORIZE("AUTHORIZE"),
    PURCHASE("PURCHASE"),
    QUERY_INDENT("QUERY_INDENT"),
    QUERY_PRODUCT_DETAILS("QUERY_PRODUCT_DETAILS"),
    LINK_ACCOUNT("LINK_ACCOUNT"),
    SWITCH_ACCOUNT("SWITCH_ACCOUNT"),
    /**
     * Its wire string "USER_CENTER" differs from the constant's name, so code must match on
     * toString() rather than name().
     */
    OPEN_USER_CENTER("USER_CENTER"),
    PRE_REGISTER("PRE_REGISTER"),

    /*----------------上报事件-------------------*/
    REPORT_EVENT("REPORT_EVENT"),
    REPORT_ROLE_INFO("REPORT_ROLE_INFO"),
    REPORT_ROLE_PROPERTIES("REPORT_ROLE_PROPERTIES"),
    REPORT_ROLE_ONCE_PROPERTIES("REPORT_ROLE_ONCE_PROPERTIES"),
    REPORT_ROLE_SUPER_PROPERTIES("REPORT_ROLE_SUPER_PROPERTIES"),

    /*----------------ADS SDK内部事件-------------------*/
    //观看激励广告
    PLAY_REWARD_AD("PLAY_REWARD_AD"),
    //显示横幅广告
    PLAY_BANNER_AD("PLAY_BANNER_AD"),

    /*----------------NotificationSDK内部事件-------------------*/
    ADD_NOTIFICATION("ADD_NOTIFICATION"),
    REMOVE_NOTIFICATION("REMOVE_NOTIFICATION"),

    /*----------------Other Util SDK-------------------*/
    TRANSLATE("TRANSLATE"), //翻译
    QUERY_TEXT_LANGUAGE("QUERY_TEXT_LANGUAGE"), //查询文本语言
    OPEN_QUESTIONNAIRE("OPEN_QUESTIONNAIRE"),

    /*----------------JS侧事件-------------------*/
    ON_CLICK_BACK("ON_CLICK_BACK"),
    ON_ENTER_BACK("ON_ENTER_BACK"),
    ON_ENTER_FRONT("ON_ENTER_FRONT"),

    /*----------------账号SDK结果反馈事件-------------------*/
    ON_ACCOUNT_SDK_INIT_FAIL("ON_ACCOUNT_SDK_INIT_FAIL"),
    ON_ACCOUNT_SDK_INIT_SUCCESS("ON_ACCOUNT_SDK_INIT_SUCCESS"),
    ON_LOGIN_FAIL("ON_LOGIN_FAIL"),
    ON_LOGIN_SUCCESS("ON_LOGIN_SUCCESS"),
    ON_LOGOUT_FAIL("ON_LOGOUT_FAIL"),
    ON_EXIT_GAME("ON_EXIT_GAME"),
    //拉起账号删除流程
    ON_DELETE_ACCOUNT("ON_DELETE_ACCOUNT"),
    //登出成功
    ON_LOGOUT_SUCCESS("ON_LOGOUT_SUCCESS"),
    ON_AUTHORIZE_FAIL("ON_AUTHORIZE_FAIL"),
    ON_AUTHORIZE_SUCCESS("ON_AUTHORIZE_SUCCESS"),
    ON_LINK_ACCOUNT_FAIL("ON_LINK_ACCOUNT_FAIL"),
    ON_LINK_ACCOUNT_SUCCESS("ON_LINK_ACCOUNT_SUCCESS"),
    ON_PRE_REGISTER_SUCCESS("ON_PRE_REGISTER_SUCCESS"),
    ON_PRE_REGISTER_FAIL("ON_PRE_REGISTER_FAIL"),
    ON_PURCHASE_FAIL("ON_PURCHASE_FAIL"),
    ON_PURCHASE_SUCCESS("ON_PURCHASE_SUCCESS"),
    ON_PURCHASE_PRODUCT_DETAILS("ON_PURCHASE_PRODUCT_DETAILS"),
    ON_CLICK_AD("ON_CLICK_AD"),

    /*----------------ADS SDK结果反馈事件-------------------*/
    //激励广告加载失败
    ON_REWARD_AD_LOAD_FAIL("ON_REWARD_AD_LOAD_FAIL"),
    //激励广告未就绪
    ON_REWARD_AD_NOT_READY("ON_REWARD_AD_NOT_READY"),
    //激励广告展示失败
    ON_REWARD_AD_DISPLAY_FAIL("ON_REWARD_AD_DISPLAY_FAIL"),
    //激励广告开始播放
    ON_REWARD_AD_DISPLAY_START("ON_REWARD_AD_DISPLAY_START"),
    //激励广告播放结束
    ON_REWARD_AD_DISPLAY_COMPLETE("ON_REWARD_AD_DISPLAY_COMPLETE"),
    //激励广告关闭
    ON_REWARD_AD_CLOSED("ON_REWARD_AD_CLOSED"),
    //激励广告奖励事件
    ON_REWARD_AD_REWARDED("ON_REWARD_AD_REWARDED"),

    /*----------------Other Util SDK-------------------*/
    ON_TRANSLATE_RESULT("ON_TRANSLATE_RESULT"), //翻译结果
    ON_QUERY_TEXT_LANGUAGE("ON_QUERY_TEXT_LANGUAGE"), //查询文件语言结果返回
    ON_QUESTIONNAIRE_STATUS("ON_QUESTIONNAIRE_STATUS"), //问卷调查状态返回

    /**
     * This semicolon ends the constant list; new events go before it so the fields and constructor
     * below still follow.
     */
    ;

    /**
     * The string actually sent for each event, set once per constant by the constructor.
     */
    private String value;

    NativeEvent(String name) {
        value = name;
    }

    /**
     * Returns the wire string instead of the enum's default name. For every constant except
     * OPEN_USER_CENTER, the two are the same text.
     */
    @Override
    public String toString() {
        return value;
    }
}
