package com.galletro.pps.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode; progress then reads NO_DATA, distinct from
 * -1.
 */
@Serializable
data class StatusData(
    val status: Int = 0, //1-预备状态;2-执行状态;3-执行完毕；

    val timeLeft: String = "", //已用时间，格式如1d 2h 12m 36s
    val timeRemain: String = "", //剩余时间，格式如：1h 00m 58s
    val name: String = "", //状态标题描述：初始化/固件备份/校验/写分区/写入结束
    val message: String = "", //实时状态提示
    val progress: Int = NO_DATA, //进度百分比（若写分区或固件备份下，为-1);
    val progressMsg: String = "", //dxma等上的进度提示
    val progressSpeed: String = "", //速度，格式如125Mb/s
    val log: String = "", //在页面上显示的实时日志
    val guid: String = ""
)
