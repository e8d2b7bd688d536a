/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, each returning its decoded
 * reply wrapped in ApiResult. Relative paths resolve against the Retrofit base URL. @Path values
 * fill the braces, @Query values become query parameters, and @Body FormParams are serialized by
 * the configured converter. Because every return type is ApiResult, ResultCallAdapterFactory
 * routes each call through ResultCall. HTTP errors and failures reported to the callback therefore
 * come back as ApiResult values. Paged lists take a page number and return a Pagination type.
 */
package app.callresult

import ir.meldemex.govahinameplus.model.jsonClasses.AccessLevelJson
import ir.meldemex.govahinameplus.model.jsonClasses.CategoryExamJson
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.HomeJson
import ir.meldemex.govahinameplus.model.jsonClasses.InfoJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.model.jsonClasses.MainExamTopicJson
import ir.meldemex.govahinameplus.model.jsonClasses.MainPIJson
import ir.meldemex.govahinameplus.model.jsonClasses.PICategoryPageJson
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import ir.meldemex.govahinameplus.model.jsonClasses.PISearchJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.PremiumRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.PurchaseRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.QAJson
import ir.meldemex.govahinameplus.model.jsonClasses.QuestionsPackJson
import ir.meldemex.govahinameplus.model.jsonClasses.SearchJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.SeasonTitleJson
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJson
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.TopicContentType
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficCategoryJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficContentJsonPagination
import params.FormParams
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each method is a suspend function, so Retrofit hands the adapter factory a Call of ApiResult.
 * The factory takes the ApiResult argument as the type to decode and returns null for any other
 * return type.
 */
interface ApiService {
    @GET("FAQ")
    suspend fun getFaq(): ApiResult<List<QAJson>>

    @GET("general")
    suspend fun getHome(): ApiResult<HomeJson>

    @GET("privacy")
    suspend fun getPrivacy(): ApiResult<InfoJson>

    /**
     * Paged endpoints send the page as a query parameter, so page 2 becomes ?page=2.
     */
    @GET("bookmarks/contents")
    suspend fun getContentBookmarks(
            @Query("page") page: Int
    ): ApiResult<SummaryTopicJsonPagination>

    @GET("exams/complement/car")
    suspend fun getCarComplementExams(): ApiResult<List<CategoryExamJson>>

    @GET("traffic-signs/info")
    suspend fun getTrafficSignInfo(): ApiResult<InfoJson>

    @GET("levels/car")
    suspend fun getAccessLevels(): ApiResult<List<AccessLevelJson>>

    @GET("bookmarks/traffic-signs")
    suspend fun getTrafficSignBookmarks(
            @Query("page") page: Int
    ): ApiResult<TrafficContentJsonPagination>

    /**
     * The id fills the {id} segment, so id 7 requests exams/complement/car/7.
     */
    @GET("exams/complement/car/{id}")
    suspend fun getComplementExamTopics(
            @Path("id") id: Int
    ): ApiResult<List<MainExamTopicJson>>

    @GET("seasons/car")
    suspend fun getSeasons(): ApiResult<List<SeasonTitleJson>>

    @GET("exams/questions/{id}")
    suspend fun getExamQuestions(
            @Path("id") id: Int
    ): ApiResult<List<QuestionsPackJson>>

    /**
     * Adding a bookmark posts a FormParams body, and the reply is read as ErrorJson, the same type
     * the delete calls return.
     */
    @POST("bookmarks/contents")
    suspend fun addContentBookmark(
            @Body loginParams: FormParams
    ): ApiResult<ErrorJson>

    @GET("exams/main/car")
    suspend fun getMainExamTopics(): ApiResult<List<MainExamTopicJson>>

    /**
     * season_id and category are left out of the URL when null. category defaults to car only when
     * the caller omits the argument, so passing null explicitly drops it.
     */
    @GET("search")
    suspend fun search(
            @Query("query") query: String,
            @Query("season_id") season: Int?,
            @Query("page") page: Int,
            @Query("category") category: String? = "car"
    ): ApiResult<SearchJsonPagination>

    @GET("public-info/search")
    suspend fun searchPublicInfo(
            @Query("query") query: String,
            @Query("page") page: Int
    ): ApiResult<PISearchJsonPagination>

    /**
     * type is an enum turned into text by Retrofit's string conversion. season and query vanish
     * from the URL when null, while id and level are always sent.
     */
    @GET("contents/{id}")
    suspend fun getContent(
            @Path("id") id: Int,
            @Query("level") level: Int,
            @Query("season") season: Int?,
            @Query("type") type: TopicContentType,
            @Query("query") query: String?
    ): ApiResult<ContentJson>

    /**
     * The leading ../ resolves one path segment above the base URL, so a base ending in /api/v1/
     * yields /api/oauth/token.
     */
    @POST("../oauth/token")
    suspend fun requestToken(
            @Body loginParams: FormParams
    ): ApiResult<LoginJson>

    @GET("topics")
    suspend fun getTopics(
            @Query("level") level: Int
    ): ApiResult<List<SummaryTopicJson>>

    /**
     * market and code are sent as plain query strings, left out when null. The payment call below
     * takes the same pair.
     */
    @GET("checkout/remove-ads")
    suspend fun getRemoveAdsCheckout(
            @Query("market") market: String?,
            @Query("code") code: String?
    ): ApiResult<PremiumRequestJson>

    @GET("payment/remove-ads")
    suspend fun getRemoveAdsPayment(
            @Query("market") market: String?,
            @Query("code") code: String?
    ): ApiResult<PurchaseRequestJson>

    @DELETE("bookmarks/contents/{id}")
    suspend fun removeContentBookmark(
            @Path("id") id: Int
    ): ApiResult<ErrorJson>

    @GET("public-info/categories/{id}")
    suspend fun getPublicInfoCategory(
            @Path("id") id: Int,
            @Query("page") page: Int
    ): ApiResult<PICategoryPageJson>

    /**
     * category_id is sent only when non-null, and type is converted to text as in getContent.
     */
    @GET("public-info/contents/{id}")
    suspend fun getPublicInfoContent(
            @Path("id") id: Int,
            @Query("type") type: PIContentType,
            @Query("category_id") categoryId: Int?,
            @Query("query") query: String?
    ): ApiResult<ContentJson>

    @GET("traffic-signs")
    suspend fun getTrafficCategories(): ApiResult<List<TrafficCategoryJson>>

    @GET("public-info")
    suspend fun getPublicInfo(): ApiResult<MainPIJson>

    @GET("traffic-signs/{id}")
    suspend fun getTrafficSignContent(
            @Path("id") id: Int,
            @Query("page") page: Int
    ): ApiResult<TrafficContentJsonPagination>

    @DELETE("bookmarks/traffic-signs/{id}")
    suspend fun removeTrafficSignBookmark(
            @Path("id") id: Int
    ): ApiResult<ErrorJson>

    @POST("login")
    suspend fun loginUser(
        @Body loginParams: FormParams
    ): ApiResult<ErrorJson>

    /**
     * Takes the same FormParams body type as loginUser but is sent with PUT rather than POST.
     */
    @PUT("resend-code")
    suspend fun resendCode(
            @Body loginParams: FormParams
    ): ApiResult<ErrorJson>

    @POST("bookmarks/traffic-signs")
    suspend fun addTrafficSignBookmark(
            @Body loginParams: FormParams
    ): ApiResult<ErrorJson>

    @GET("topics/{id}")
    suspend fun getTopicContents(
            @Path("id") id: Int,
            @Query("level") level: Int,
            @Query("page") page: Int
    ): ApiResult<SummaryTopicJsonPagination>

}
