// Stand-in for the ConvenientBanner library's holder factory (com.bigkoo.convenientbanner 2.0.x).
package com.bigkoo.convenientbanner.holder;

/**
 * 每一页调用一次 createHolder，返回该页用的 Holder。
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
