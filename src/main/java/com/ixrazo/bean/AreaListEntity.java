package com.ixrazo.bean;

/**
 * 专区商品，与分类商品列表项字段相同
 */
public class AreaListEntity extends CategoryListEntity {
}
