/*
 * Routes runtime-permission results for MyInfoActivity by request code: code 1 (camera) calls
 * requestContactSuccess or requestContactFailed, and code 2 (album storage) calls
 * requesContactSuccess or requesContactFailed. Other codes are ignored, rationale does nothing and
 * needShowRationale always returns false, so no rationale step runs.
 */
package com.ixrazo.activity;

import com.zhy.m.permission.PermissionProxy;

public class MyInfoActivity$$PermissionProxy implements PermissionProxy<MyInfoActivity> {
    @Override
    public void grant(MyInfoActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestContactSuccess();
                break;
            case 2:
                source.requesContactSuccess();
                break;
        }
    }

    @Override
    public void denied(MyInfoActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestContactFailed();
                break;
            case 2:
                source.requesContactFailed();
                break;
        }
    }

    @Override
    public void rationale(MyInfoActivity source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
