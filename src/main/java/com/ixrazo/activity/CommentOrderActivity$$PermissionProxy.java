/*
 * Routes permission results for CommentOrderActivity by request code. Code 1 leads to the camera
 * methods and code 2 to the gallery methods, which match the codes passed in startCamera and
 * startAlbum.
 */
package com.ixrazo.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommentOrderActivity$$PermissionProxy implements PermissionProxy<CommentOrderActivity> {

    @Override
    public void denied(CommentOrderActivity target, int requestCode) {
        // Any other request code falls to default and does nothing, in both denied and grant.
        switch (requestCode) {
            case 1:
                target.requestContactFailed();
                break;
            case 2:
                target.requesContactFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(CommentOrderActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestContactSuccess();
                break;
            case 2:
                target.requesContactSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Returns false for every request code, so no rationale step is ever asked for and
        // rationale below stays empty.
        switch (requestCode) {
            default:
                return false;
        }
    }

    @Override
    public void rationale(CommentOrderActivity target, int requestCode) {
        switch (requestCode) {
            default:
                break;
        }
    }
}
