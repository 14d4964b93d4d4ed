/*
 * Routes MPermissions permission results back to PublishCommentActivity by request code. Code 1
 * (the camera request) goes to requestContactSuccess or requestContactFailed, code 2 (the storage
 * request) goes to requesContactSuccess or requesContactFailed, and any other code is ignored.
 */
package com.ixrazo.activity.maintain;

import com.zhy.m.permission.PermissionProxy;

public class PublishCommentActivity$$PermissionProxy implements PermissionProxy<PublishCommentActivity> {
  @Override
  public void grant(PublishCommentActivity source, int requestCode) {
    switch (requestCode) {
      case 1:
        source.requestContactSuccess();
        break;

      case 2:
        source.requesContactSuccess();
        break;

      default:
        break;
    }
  }

  @Override
  public void denied(PublishCommentActivity source, int requestCode) {
    switch (requestCode) {
      case 1:
        source.requestContactFailed();
        break;

      case 2:
        source.requesContactFailed();
        break;

      default:
        break;
    }
  }

  @Override
  public void rationale(PublishCommentActivity source, int requestCode) {
  }

  /**
   * Reports false for every request code, which matches the empty rationale method above.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
