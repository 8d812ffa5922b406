package com.zalvotra.transaction.util;

/**
 * Activity动作枚举类
 */

public enum TypeEnum {
    LOGIN, //登录
    REGISTER,//注册
    GETDATA,//获取数据
    SAVE,//保存数据
    SUBMIT,//提交订单
    PUBLISH,//发布
    /**
     * NONE is the only constant without an action label.
     */
    NONE,
    GET,//打开链接
    DELETE, //删除商品
    SEARCH//搜索商品
}
