/*
 * Turns a past epoch-millisecond timestamp into a short relative-time label by taking the first of
 * seven ascending thresholds the elapsed time fits under and dividing by that unit.
 */
package com.zalvotra.transaction.util;

/**
 * 该类主要用于数据格式化
 */

public class DataFormatUtils {

    /*****
     *
     * 方法名：getIntervalTime
     * 功能：获取时间间隔
     * 参数：时间：millis.
     * 返回值：String："时间间隔"
     *
    **/
    public static String getIntervalTime(Long timeStamp){
        String intervalTime = null;

        //当前时间戳
        Long currentTimeStamp = System.currentTimeMillis();

        // A timestamp later than now yields null instead of a label.
        if(currentTimeStamp < timeStamp){
            return null;
        }

        /*
        * (1)一周 = 7*24*60*60*1000 （毫秒）= 604800000 （毫秒）
        * (2)一月 = 30*24*60*60*1000 （毫秒）= 2592000000 （毫秒）
        * (3)一年 = 365*24*60*60*1000 （毫秒）= 31536000000 （毫秒）
        */
        Long interval = currentTimeStamp - timeStamp;

        // Bounds are inclusive and counts truncate: 90,000 ms fails this check and gives
        // 90000/60000 = 1 minute, while exactly 60,000 ms gives 60 seconds.
        if(interval <= 60000L){ //秒
            intervalTime = (interval / 1000L) + "秒前";
        }else if(interval <= 3600000L){ //分钟
            intervalTime = (interval / 60000L) + "分前";
        }else if(interval <= 86400000L){ //小时
            intervalTime = (interval / 3600000L) + "时前";
        }else if(interval <= 604800000L){ //天
            intervalTime = (interval / 86400000L) + "天前";
        }else if(interval <= 3024000000L){ //周
            // Weeks reach up to 35 days, so 30 days (2,592,000,000 ms) gives 4 weeks; months start
            // only after that.
            intervalTime = (interval / 604800000L) + "周前";
        }else if(interval <= 31536000000L){ //月
            intervalTime = (interval / 2592000000L) + "月前";
        }else{
            intervalTime = (interval / 31536000000L) + "年前";
        }
        return intervalTime;
    }

}
