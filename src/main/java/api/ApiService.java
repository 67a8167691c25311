package api;

import com.cymelio.livetalkrandome.retromodel.AdsModel;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's REST API. getCallInfo registers the device as waiting or pairs it into a room;
 * endWaiting takes the waiting device out again.
 */
public interface ApiService {

    @GET("api/settings")
    Call<AdsModel> getSettings(@Query("package_name") String packageName);

    @FormUrlEncoded
    @POST("api/call_info")
    Call<VideoCallUserModel> getCallInfo(@Field("device_id") String deviceId, @Field("app_name") String appName,
                                         @Field("duration") String lastCallDuration, @Field("last_user_id") String lastUserId);

    @FormUrlEncoded
    @POST("api/end_waiting")
    Call<VideoCallUserModel> endWaiting(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("api/report_user")
    Call<VideoCallUserModel> reportUser(@Field("user_id") String remoteUserId, @Field("device_id") String deviceId);
}
