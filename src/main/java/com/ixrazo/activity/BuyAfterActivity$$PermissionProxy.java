/*
 * Sends MPermissions results to BuyAfterActivity by request code. Code 1 calls
 * requestContactSuccess on a grant and requestContactFailed on a denial; code 2 calls
 * requesContactSuccess or requesContactFailed. Any other code is ignored. No rationale is ever
 * shown, because needShowRationale returns false.
 */
package com.ixrazo.activity;

import com.zhy.m.permission.PermissionProxy;

public class BuyAfterActivity$$PermissionProxy implements PermissionProxy<BuyAfterActivity> {
    @Override
    public void grant(BuyAfterActivity object, int requestCode) {
        switch (requestCode) {
            case 1:
                object.requestContactSuccess();
                break;
            case 2:
                object.requesContactSuccess();
                break;
            default:
                break;
        }
    }
    @Override
    public void denied(BuyAfterActivity object, int requestCode) {
        switch (requestCode) {
            case 1:
                object.requestContactFailed();
                break;
            case 2:
                object.requesContactFailed();
                break;
            default:
                break;
        }
    }
    @Override
    public void rationale(BuyAfterActivity object, int requestCode) {
    }
    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
