package com.google.zxing.client.android;

/*
 * @addtogroup ImportantCodeCustomization
 * @{
 * @ingroup UI
 * @defgroup ZxingColor 颜色配置器
 * @{
 */

public class ZxingColor {

    //扫码扫描窗上面，画面的颜色，黑色半透明
    public static final String viewfinder_mask = "#60000000";

    //扫码扫描窗画面，黑色半透明
    public static final String result_view = "#b0000000";

    //扫码扫描窗里面正在扫描字段的颜色，黄色
     public static final String possible_result_points = "#c0ffff00";

    //扫码扫描窗扫描边框的颜色，黑色
    public static final String viewfinder_frame = "#ff000000";

    //扫码扫描窗的激光扫描线的颜色，红色
    public static final String viewfinder_laser = "#ffff0000";

    //扫码扫描图像信息的字段颜色，绿色
    public static final String result_points = "#c000ff00";

    //扫码扫描图像信息的边框，白色
    public static final String result_image_border = "#ffffffff";
}

/*! @} */
// @} END ImportantCodeCustomization
