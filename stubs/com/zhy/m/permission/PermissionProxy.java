// Stand-in for MPermissions' proxy interface (com.zhy.m.permission); implemented by the checked-in
// <Activity>$$PermissionProxy classes.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
