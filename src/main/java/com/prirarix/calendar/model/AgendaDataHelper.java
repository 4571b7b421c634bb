package com.prirarix.calendar.model;

import com.prirarix.baselib.http.BaseDataObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The server's agenda calls, made through Retrofit (RetrofitHelper.getBaseRetrofit()).
 */
public interface AgendaDataHelper {
    /**
     * One agenda by id; its times are in seconds.
     */
    @GET("index.php?m=calendar&a=getAgenda")
    Observable<BaseDataObject<AgendaBean>> getAgenda(@QueryMap Map<String, String> params);
}
