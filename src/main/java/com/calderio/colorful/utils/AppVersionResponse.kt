package com.calderio.colorful.utils

// 定义用于保存解析后的版本信息的数据类
data class AppVersionResponse(val android: AppVersionInfo)
