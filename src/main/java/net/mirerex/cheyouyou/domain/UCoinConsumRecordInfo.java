package net.mirerex.cheyouyou.domain;

/**
 * 代表U币中的消费记录
 */
public class UCoinConsumRecordInfo {
}
