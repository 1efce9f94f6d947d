package uk.co.evvilor.app.network

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.evvilor.app.model.CardUsage
import uk.co.evvilor.app.model.Customer
import uk.co.evvilor.app.model.JwtResponse
import uk.co.evvilor.app.model.RecordSaving
import uk.co.evvilor.app.model.Terms
import uk.co.evvilor.app.model.UseCard
import uk.co.evvilor.app.model.forgottenpsw.PasswordResetRequest
import uk.co.evvilor.app.model.login.LoginRequest
import uk.co.evvilor.app.model.login.LoginResponse
import uk.co.evvilor.app.model.membership.AddMembershipRequest
import uk.co.evvilor.app.model.membership.MembershipResponse
import uk.co.evvilor.app.model.signup.SignUpRequest
import uk.co.evvilor.app.model.signup.SignUpRequestFree
import uk.co.evvilor.app.model.signup.SignUpResponse
import uk.co.evvilor.app.model.viewsaving.ViewSavingResponse

/**
 * Paths with a leading slash resolve from the host root and drop the base URL's path. The other
 * paths are appended to it, so the two styles can reach different prefixes. Completable methods
 * report only success or failure and ignore any body. Single methods emit one parsed body, or an
 * error on a non-2xx status.
 */
interface DcgWebServiceLogin {

    /**
     * Login request
     */
    @POST("auth/login")
    fun login(@Body loginRequest: LoginRequest): Single<LoginResponse>

    /**
     * Fetches the current customer's information.
     */
    @GET("customer/me")
    fun getCustomer(): Single<Customer>

    /**
     * Fetches all the term and condition from the server
     */
    @GET("/terms/channel/b2c")
    fun getTermAndCondition(): Single<Terms>

    /**
     * Validates membership with that membership number
     */
    @GET("membership/validate")
    fun validateMembership(@Query("membershipNumber") membershipNumber: String): Single<MembershipResponse>

    /**
     * Creates new account
     */
    @POST("customer")
    fun createAccount(@Body signUpRequest: SignUpRequest): Single<SignUpResponse>

    /**
     * Creates new account using Free membership
     */
    @POST("customer")
    fun createAccountForFree(@Body signUpRequestFree: SignUpRequestFree): Single<SignUpResponse>

    /**
     * Send request to reset password
     */
    @POST("/auth/passwordReset")
    fun resetPassword(@Body passwordResetRequest: PasswordResetRequest): Completable

    /**
     * Add membership
     */
    @POST("customer/addMembership")
    fun addMembership(@Body addMembershipRequest: AddMembershipRequest): Completable

    /**
     * Records a card usage and returns it
     */
    @POST("/usage")
    fun cardUsage(@Body useCardRequest: UseCard): Single<CardUsage>

    /**
     * Records the saving totals for a usage
     */
    @PATCH("/usage/{id}")
    fun recordSaving(@Path("id") id: String, @Body recordSavingRequest: RecordSaving): Completable

    /**
     * View all previous saving
     */
    @GET("/usage")
    fun getViewSaving(): Single<ViewSavingResponse>

    /**
     * Deletes a saving
     */
    @DELETE("/usage/{id}")
    fun deleteSaving(@Path("id") id: String): Completable

    /**
     * Fetches the JWT token for the away app
     */
    @GET("customer/me/jwt/appaway")
    fun getJWTToken(): Single<JwtResponse>
}
