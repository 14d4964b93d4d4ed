/*
 * Holds one private int, goods_id, with no accessors, so only reflection can set or read it.
 */
package com.ixrazo.bean;

public class CategoryGoodsEntity {

    private int goods_id;
}
