package selvalix.common.debug.repository

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET

interface UserSourceApi {
    // The test-user document's path is not in the code; this fetches the base URL.
    @GET("/")
    fun getUserDocument(): Observable<Result<ResponseBody>>
}
