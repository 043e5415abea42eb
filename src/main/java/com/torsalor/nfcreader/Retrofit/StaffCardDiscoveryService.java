/*
 * Retrofit endpoints for staff card lookup and an NFC command; each returns an unexecuted Call
 * that yields the raw ResponseBody, with every argument sent as a URL query parameter.
 */
package com.torsalor.nfcreader.Retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StaffCardDiscoveryService {

    /**
     * The leading slash resolves the path from the base URL's host root.
     */
    @POST("/api/StaffCardDiscovery/")
    Call<ResponseBody>setCardId(@Query("cardid") String cardid);

    @GET("/api/StaffCardDiscovery/")
    Call<ResponseBody> getCardId(@Query("cardid") String cardid);

    @GET("/api/nfc/")
    Call<ResponseBody>getCancelAlarm(@Query ("authCode") String authCode,
                                  @Query ("nfcTag")String nfcTag,
                                     @Query ("staffCardId") String staffCardId,
                                     @Query ("cmd")String cmd);
}
