/*
 * Adds one string field, original_img, to everything inherited from BrandEntity, and makes the
 * type Serializable.
 */
package com.ixrazo.activity.maintain.entity;

import java.io.Serializable;

/**
 * 模型实体
 */
public class ModelEntity extends BrandEntity implements Serializable {
    private String original_img;

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }
}
