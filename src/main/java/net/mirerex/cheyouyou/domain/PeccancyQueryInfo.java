package net.mirerex.cheyouyou.domain;

/**
 * 违章查询结果的一条记录（暂无界面使用）
 */
public class PeccancyQueryInfo {
}
