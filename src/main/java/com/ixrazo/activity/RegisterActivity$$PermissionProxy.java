/*
 * Routes MPermissions results for RegisterActivity: when request code 1 is granted it calls
 * requestSdcardSuccess, and when it is denied it calls requestSdcardFailed; other codes are
 * ignored. needShowRationale returns false for every code, and rationale does nothing.
 */
package com.ixrazo.activity;

import com.zhy.m.permission.PermissionProxy;

public class RegisterActivity$$PermissionProxy implements PermissionProxy<RegisterActivity> {
    @Override
    public void grant(RegisterActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardSuccess();
                break;

            default:
                break;
        }
    }

    @Override
    public void denied(final RegisterActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardFailed();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(final int requestCode) {
        return false;
    }

    @Override
    public void rationale(final RegisterActivity source, final int requestCode) {

    }

}
