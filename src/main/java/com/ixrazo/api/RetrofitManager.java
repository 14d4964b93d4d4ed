/*
 * Lazily builds one Retrofit client and returns its IBaseApi proxy, which every later caller of
 * getIBaseApi shares.
 */
package com.ixrazo.api;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
   public static final String BaseUrl="https://mall.example/" ;
    private static IBaseApi mBaseApi;
    private static void init(){
        // Lenient Gson tolerates slightly malformed JSON, and the RxJava adapter lets IBaseApi
        // methods return Observable. Retrofit rejects a BaseUrl that does not end in a slash, and
        // relative endpoint paths resolve against it.
        Retrofit retrofit=new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BaseUrl)
                .build();
        mBaseApi=retrofit.create(IBaseApi.class);
    }
    public static IBaseApi getIBaseApi(){
        if (mBaseApi==null){
            init() ;
        }
        return mBaseApi;
    }
}
