/*
 * Declares the Retrofit endpoints: one GET call whose RxJava Observable emits an HttpResult
 * holding a list of HappyEntity.
 */
package com.ixrazo.api;

import com.ixrazo.bean.HappyEntity;
import com.ixrazo.http.HttpResult;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface IBaseApi {
    /**
     * 九宫格
     */
    @GET(value = "index.php/Api/nine/nine_list")
    Observable<HttpResult<List<HappyEntity>>> getHappyList();
}
