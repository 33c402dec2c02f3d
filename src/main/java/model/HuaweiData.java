package model;

/**
 * What the game would need to report to Huawei analytics. This build configures no Huawei
 * analytics, so SdkFacade.getHuaWeiData hands out a holder without values.
 */
public class HuaweiData {
}
