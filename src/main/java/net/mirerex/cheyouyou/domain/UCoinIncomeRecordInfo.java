package net.mirerex.cheyouyou.domain;

/**
 * 代表U币中的收益记录
 */
public class UCoinIncomeRecordInfo {
}
