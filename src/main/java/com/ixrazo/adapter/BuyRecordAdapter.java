package com.ixrazo.adapter;

/**
 * 购买记录列表的适配器。BuyRecordsActivity 只声明了这个字段，从未创建或使用它。
 */
public class BuyRecordAdapter {
}
