// Stand-in for ChinaUMS' pay result listener: resultCode "0000" paid, "1000" cancelled.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
