/*
 * Read-only spec option: spec name, item text, an int item_id and an image src. It is
 * Serializable, which a GoodsEntity holding a list of these needs in order to be serialized
 * itself.
 */
package com.ixrazo.bean;

import java.io.Serializable;

public class GoodsAttrEntity implements Serializable {

    private String spec_name;
    private String item;
    private int item_id;
    private String src;

    public String getSpec_name() {
        return spec_name;
    }

    public String getItem() {
        return item;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getSrc() {
        return src;
    }
}
